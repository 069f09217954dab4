/*
 * Builds the OkHttpClient behind the Retrofit services. Calls run on the I/O executor, and every
 * request gets a User-Agent header. Full body logging is added only in the development
 * environment.
 */
package ir.dorravo.network

import ir.dorravo.internal.Environment
import ir.dorravo.internal.environment
import ir.dorravo.internal.ioExecutor
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpClientFactory {

    fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .dispatcher(Dispatcher(ioExecutor()))
            .addInterceptor(HttpClientFactory::addUserAgent)
            .addInterceptor(ServerOverrideInterceptor)

        // Add logger interceptor
        if (environment() == Environment.DEVELOPMENT) {
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        return builder.build()
    }

    fun addUserAgent(chain: Interceptor.Chain): Response {
        val headerName = "User-Agent"
        val requestBuilder = chain.request().newBuilder()

        // Uses the platform http.agent property with non-ASCII characters removed. If the property
        // is unset or nothing is left after removal, a fixed fallback string is used.
        var headerValue = System.getProperty("http.agent")
        if (headerValue != null)
            headerValue = headerValue.replace("[^\\x00-\\x7F]".toRegex(), "")
        if (headerValue == null || headerValue.isEmpty()) {
            headerValue = "Android-Agent"
        }

        // header() replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(requestBuilder.header(headerName, headerValue).build())
    }

}
