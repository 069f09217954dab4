package ir.dorravo.messaging

import com.squareup.moshi.JsonClass
import ir.dorravo.internal.messaging.message.SystemEvent

/**
 * Tells the server that the app crashed; queued by the SDK's uncaught exception handler.
 */
@JsonClass(generateAdapter = true)
class AppCrash : SystemEvent("AppCrash")
