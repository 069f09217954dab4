/*
 * JSON shape of the user id capture reply: availability is required, and both ids default to null.
 */
package ir.dorravo.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserIdCaptureResponseModel(
    @Json(name = "availability") val availability: Boolean,
    @Json(name = "metrixUserId") val metrixUserId: String? = null,
    @Json(name = "automationUserId") val automationUserId: String? = null
)
