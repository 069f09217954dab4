/*
 * Holds device details as a data class whose JSON form is handled by a Moshi adapter generated
 * from @JsonClass, with each property mapped to the key named in its @Json annotation.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Some keys differ from the property names, such as family for modelFamily and the capitalized
 * Architecture. Every property except simulator is nullable and defaults to null; simulator
 * defaults to false, so a missing key reads as false.
 */
@JsonClass(generateAdapter = true)
data class DeviceModel(
        @Json(name = "model")
        var model: String? = null,

        @Json(name = "family")
        var modelFamily: String? = null,

        @Json(name = "Architecture")
        var architecture: String? = null,

        @Json(name = "manufacturer")
        var manufacturer: String? = null,

        @Json(name = "orientation")
        var orientation: String? = null,

        @Json(name = "brand")
        var brand: String? = null,

        @Json(name = "memory_size")
        var memorySize: Long? = null,

        @Json(name = "free_memory")
        var freeMemory: Long? = null,

        @Json(name = "low_memory")
        var lowMemory: Boolean? = null,

        @Json(name = "simulator")
        var simulator: Boolean = false,

        @Json(name = "screen_density")
        var screenDensity: Int? = null,

        @Json(name = "screen_dpi")
        var screenDpi: String? = null,

        @Json(name = "screen_resolution")
        var screenResolution: String? = null
)
