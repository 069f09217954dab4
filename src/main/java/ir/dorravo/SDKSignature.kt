/*
 * The SDK signature an app is given: the secret id named in each signature header and the four
 * keys that pick the stamp values hashed into it.
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SDKSignature(
    @Json(name = "secretId") val secretId: String,
    @Json(name = "firstKey") val firstKey: Long,
    @Json(name = "secondKey") val secondKey: Long,
    @Json(name = "thirdKey") val thirdKey: Long,
    @Json(name = "fourthKey") val fourthKey: Long
)
