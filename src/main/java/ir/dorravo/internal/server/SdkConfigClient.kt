/*
 * Retrofit description of the SDK's two calls. One is a GET for the config, with the version and
 * optional app ids as query parameters. The other is a POST that sends a crash report with
 * caller-supplied headers.
 */
package ir.dorravo.internal.server

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import ir.dorravo.internal.network.ResponseModel
import ir.dorravo.internal.sentry.model.SentryCrashModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

internal interface SdkConfigClient {
    @GET("/config/sdk-config")
    fun fetchServerConfig(
        @Query("version") version: String,
        @Query("appId") metrixAppId: String?,
        @Query("deeplinkAppId") metrixDeeplinkAppId: String?
    ): Single<ResponseModel>

    /**
     * The absolute URL here replaces the service's base URL for this call only.
     */
    @POST("https://sdk-sentry.vendor.example/api/6/store/?stacktrace.app.packages=ir.dorravo")
    fun sendCrash(
        @HeaderMap headers: Map<String, String>,
        @Body crash: SentryCrashModel
    ): Completable

}
