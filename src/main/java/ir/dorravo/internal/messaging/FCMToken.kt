package ir.dorravo.internal.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.messaging.message.SystemEvent

/**
 * Model class to hold FCM (Firebase Cloud Messaging)'s registration token.
 */
@JsonClass(generateAdapter = true)
data class FCMToken(
    @Json(name = "token")
    val token: String
) : SystemEvent("FCMToken")
