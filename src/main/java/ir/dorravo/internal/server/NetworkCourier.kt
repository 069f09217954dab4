package ir.dorravo.internal.server

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.TimeProvider
import ir.dorravo.internal.network.ResponseModel
import ir.dorravo.internal.network.ServiceGenerator
import ir.dorravo.internal.sentry.model.SentryCrashModel

import javax.inject.Inject

internal class NetworkCourier @Inject constructor(
    val timeProvider: TimeProvider,
    moshi: MetrixMoshi
) {

    /**
     * Built on first use, so Retrofit setup and the IO scheduler lookup wait until a request is
     * actually made.
     */
    private val serviceLazy = lazy {
        ServiceGenerator.createService(
            "https://cdn.vendor.example/", SdkConfigClient::class.java, moshi
        )
    }

    /**
     * Asks for the SDK config of this SDK version and app (with no app id set, of the version
     * alone); the response's timestamp updates the server time difference before the response is
     * passed on.
     */
    fun getSDKConfig(): Single<ResponseModel> =
        serviceLazy.value.fetchServerConfig("1.6.0", runCatching { MetrixInternals.appId }.getOrNull(), null)
            .doOnSuccess(SdkConfigConsumer(this))

    fun sendCrash(sentryDSN: String, crash: SentryCrashModel): Completable {
        val service = serviceLazy.value
        // The auth header carries the given DSN value as its key; the body is sent as JSON.
        val headers = mapOf(
            Pair(
                "X-Sentry-Auth",
                "Sentry sentry_version=6,sentry_client=sentry-java/1.7.5,sentry_key=$sentryDSN"
            ),
            Pair("Content-Type", "application/json")
        )

        return service.sendCrash(headers, crash)
    }

}
