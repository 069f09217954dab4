package messaging.setup

import ir.dorravo.internal.messaging.FCMToken
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.messaging.AppCrash

/** Registers the core's message types, so stored ones can be read back. */
class MessageRegistrar(private val messageRegistry: MessageRegistry) {
    fun registerMessages() {
        messageRegistry.register("FCMToken", FCMToken::class.java)
        messageRegistry.register("AppCrash", AppCrash::class.java)
    }
}
