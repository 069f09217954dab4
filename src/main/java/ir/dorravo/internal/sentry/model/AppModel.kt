/*
 * Describes an app (name, version, id, package, SDK levels) for Moshi, with JSON keys taken from
 * each @Json name; every property is nullable and defaults to null.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppModel(
    @Json(name = "name") var appName: String? = null,
    @Json(name = "appVersionName") var appVersion: String? = null,
    @Json(name = "appVersionCode") var appVersionCode: Long? = null,
    @Json(name = "appId") var appId: String? = null,
    @Json(name = "packageName") var appPackageName: String? = null,
    @Json(name = "targetSdkVersion") var targetSdkVersion: Int? = null,
    @Json(name = "minSdkVersion") var minSdkVersion: Int? = null
)
