/*
 * Holds the Metrix version string, serialized by Moshi under the JSON key "Metrix", defaulting to
 * null.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModulesModel(
    @Json(name = "Metrix")
    var metrixVersion: String? = null
)
