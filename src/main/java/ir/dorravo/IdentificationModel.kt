/*
 * What the user id capture sends: the identifiers the device gives (each null when it can't be
 * read) and the custom user id the app set, null while none is set.
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IdentificationModel(
    @Json(name = "androidId") val androidId: String?,
    @Json(name = "advertisingId") val advertisingId: String?,
    @Json(name = "oaid") val oaid: String?,
    @Json(name = "imei") val imei: String?,
    @Json(name = "imsi") val imsi: String?,
    @Json(name = "wifiMacAddress") val wifiMacAddress: String?,
    @Json(name = "customUserId") val customUserId: String?
)
