/*
 * Points every request at the server named by the `dorravo.server` system property (for example
 * `http://127.0.0.1:8093`): scheme, host and port are replaced, path and query stay as they are.
 * When the property is unset, requests pass unchanged. Both OkHttp clients add it.
 */
package ir.dorravo.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal object ServerOverrideInterceptor : Interceptor {
    const val PROPERTY = "dorravo.server"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read on every request, so a client built before the property was set follows it too.
        val server = System.getProperty(PROPERTY)
        if (server.isNullOrEmpty()) return chain.proceed(request)
        // A malformed value fails the request instead of letting it reach the named host.
        val target = server.toHttpUrlOrNull() ?: throw IOException("$PROPERTY is not an http(s) URL: $server")
        val url = request.url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
