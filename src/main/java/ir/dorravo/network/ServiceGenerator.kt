/*
 * Builds a Retrofit implementation of an API interface with JSON conversion, callback threading
 * and the shared HTTP client setup. Each call makes a fresh Retrofit and OkHttpClient.
 */
package ir.dorravo.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.utils.moshi.NullOnEmptyConverterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ServiceGenerator {

    fun <T> createService(baseUrl: String, api: Class<T>, moshi: MetrixMoshi): T {
        // Retrofit tries converter factories in the order they are added, so
        // NullOnEmptyConverterFactory gets the first chance at each body.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .callbackExecutor(cpuExecutor())
            .client(HttpClientFactory.createClient())
            .build()
        return retrofit.create(api)
    }
}
