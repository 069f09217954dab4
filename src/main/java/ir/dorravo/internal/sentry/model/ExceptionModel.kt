/*
 * Holds one exception entry with four optional fields, each defaulting to null, which Moshi maps
 * to JSON keys of the same names.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExceptionModel(
    @Json(name = "type") var type: String? = null,
    @Json(name = "value") var value: String? = null,
    @Json(name = "module") var module: String? = null,
    @Json(name = "stacktrace") var stacktrace: StackTraceModel? = null
)
