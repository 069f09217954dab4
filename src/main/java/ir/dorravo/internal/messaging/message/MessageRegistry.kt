package ir.dorravo.internal.messaging.message

/**
 * The message classes by name, so stored messages can be read back as what they were. A system
 * event is named by its event, any other message by its type.
 */
class MessageRegistry {
    private val messageClasses = mutableMapOf<String, Class<out Message>>()

    fun register(name: String, messageClass: Class<out Message>) {
        messageClasses[name] = messageClass
    }

    operator fun get(name: String): Class<out Message>? = messageClasses[name]

    companion object {
        fun nameOf(message: Message): String = (message as? SystemEvent)?.event ?: message.type
    }
}
