package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.PersistedItem
import ir.dorravo.internal.ioThread
import ir.dorravo.internal.rx.adapter.RxCallAdapterFactory
import ir.dorravo.internal.server.UserAgentInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ServiceGenerator {

    /**
     * One client, created lazily, is shared by every service this object creates.
     */
    private val httpClient: OkHttpClient by lazy {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.addInterceptor(UserAgentInterceptor)

        builder.build()
    }

    val userAgent: String
        get() {
            // The system agent may be null; when present it is sanitized before use.
            var userAgent = System.getProperty("http.agent")
            userAgent?.apply {
                userAgent = PersistedItem.sanitize(this)
            }
            // Fall back to a fixed agent when the system one is missing or empty
            if (userAgent.isNullOrEmpty())
                userAgent = "Android-Agent"

            // Never null here, because an empty or missing value was replaced above.
            return userAgent!!
        }

    fun <T> createService(baseUrl: String, api: Class<T>, moshi: MetrixMoshi): T {
        // Throws if no IO scheduler is available, since the call adapter needs one.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .addCallAdapterFactory(
                RxCallAdapterFactory(
                    ioThread() ?: throw NullPointerException("scheduler == null"), false
                )
            )
            .client(httpClient)
            .build()
            .create(api)
    }
}
