/*
 * Holds an SDK version name, version code and engine name, with the engine read from the JSON key
 * "engine".
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SdkModel(
    @Json(name = "versionName")
    var versionName: String? = null,
    @Json(name = "versionCode")
    var versionCode: Int = 0,
    @Json(name = "engine")
    var engineName: String? = null,
)
