/*
 * Moshi-mapped config response that pairs a server timestamp with the server config.
 */
package ir.dorravo.internal.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.utils.common.Time

@JsonClass(generateAdapter = true)
data class ResponseModel(
    @Json(name = "timestamp") val timestamp: Time,
    @Json(name = "config") val config: ServerConfigModel
)
