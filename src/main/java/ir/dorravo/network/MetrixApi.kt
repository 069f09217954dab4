/*
 * Retrofit description of three endpoints: posting a Parcel with app credential headers to the
 * base URL, fetching configuration as a string map, and sending identification data to get user
 * ids.
 */
package ir.dorravo.network

import ir.dorravo.IdentificationModel
import ir.dorravo.internal.messaging.Parcel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MetrixApi {

    @POST("/")
    @Headers("Content-Type: application/json")
    fun sendParcel(
        @Header("X-Application-Id") appId: String,
        @Header("X-API-Key") apiKey: String,
        @Header("MTX-SDK-Version") version: String,
        @Body parcel: Parcel
    ): Call<Any>

    /**
     * An absolute URL overrides the base URL given to Retrofit, so this call and captureUserId
     * reach a different host than sendParcel.
     */
    @GET("https://gateway.sdk-backend.example/config/")
    fun fetchConfig(
        @Query("version") version: String,
        @Query("versionCode") versionCode: Int,
        @Query("appId") metrixAppId: String
    ): Call<Map<String, String>>

    @POST("https://gateway.sdk-backend.example/identity")
    fun captureUserId(@Body identificationModel: IdentificationModel): Call<UserIdCaptureResponseModel>
}
