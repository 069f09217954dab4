/*
 * Holds a user's id, advertising ID and Android ID, all optional with null defaults, under the
 * JSON keys shown.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserModel(
  @Json(name = "id") var id: String? = null,
  @Json(name = "AdvertisementId") var adId: String? = null,
  @Json(name = "AndroidId") var androidId: String? = null
)
