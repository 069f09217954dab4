/*
 * Builds Retrofit services that share one lazily created OkHttp client, which runs
 * UserAgentInterceptor and then ServerOverrideInterceptor on every request. Bodies are converted
 * with the given Moshi, and Rx calls are scheduled on the io thread.
 */
package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.ioThread
import ir.dorravo.internal.server.UserAgentInterceptor
import ir.dorravo.network.ServerOverrideInterceptor
import ir.dorravo.internal.utils.ignoreNonAsciiChars

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ServiceGenerator {

    /**
     * Created on first use and reused by every service that createService makes.
     */
    private val httpClient: OkHttpClient by lazy {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.addInterceptor(UserAgentInterceptor)
        builder.addInterceptor(ServerOverrideInterceptor)

        builder.build()
    }

    val userAgent: String
        get() {
            // Non-ASCII characters are removed from the system agent before it is used as a header
            // value.
            var userAgent = System.getProperty("http.agent")
            userAgent?.apply {
                userAgent = ignoreNonAsciiChars(this)
            }
            // Fall back to a fixed agent when the system one is missing or empty
            if (userAgent.isNullOrEmpty())
                userAgent = "Android-Agent"

            // This cannot be null here, because a null or empty value was replaced just above.
            return userAgent!!
        }

    fun <T> createService(baseUrl: String, api: Class<T>, moshi: MetrixMoshi): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .addCallAdapterFactory(
                RxJava3CallAdapterFactory.createWithScheduler(
                    ioThread()
                )
            )
            .client(httpClient)
            .build()
            .create(api)
    }
}
