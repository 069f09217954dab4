/*
 * Groups the SDK, app, OS, device and user sections into one Moshi-serializable object; each
 * section is nullable, defaults to null, and uses its @Json key.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContextModel(
    @Json(name = "metrix") var metrix: SdkModel? = null,
    @Json(name = "app") var app: AppModel? = null,
    @Json(name = "os") var os: OSModel? = null,
    @Json(name = "device") var device: DeviceModel? = null,
    @Json(name = "user") var user: UserModel? = null
)
