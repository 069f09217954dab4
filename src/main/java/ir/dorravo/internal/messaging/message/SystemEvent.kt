package ir.dorravo.internal.messaging.message

import com.squareup.moshi.Json

/**
 * A message the SDK itself raises; [event] names which one. All system events share one message
 * type, and so one pending-message limit of the server config.
 */
abstract class SystemEvent(
    @Json(name = "event")
    var event: String
) : Message(TYPE) {
    companion object {
        const val TYPE = "metrixMessage"
    }
}
