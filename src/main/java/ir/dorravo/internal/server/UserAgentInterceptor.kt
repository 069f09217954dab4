/*
 * OkHttp interceptor that sets the User-Agent header of each outgoing request to
 * ServiceGenerator's ASCII-only agent string, replacing any existing value, before passing the
 * request on.
 */
package ir.dorravo.internal.server

import ir.dorravo.internal.network.ServiceGenerator

import okhttp3.Interceptor
import okhttp3.Response

internal object UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .header("User-Agent", ServiceGenerator.userAgent)
            .build()
        return chain.proceed(newRequest)
    }
}
