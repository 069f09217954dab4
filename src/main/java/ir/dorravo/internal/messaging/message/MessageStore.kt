/*
 * Keeps the pending messages in memory and mirrors them into storage as one JSON array string. The
 * list is read from storage on first use, and each store or removal that changes it rewrites the
 * whole array. Each record keeps the registry name, priority, background flag and signature flag
 * beside the message JSON, so that reading can pick the concrete class back out of the registry.
 * The public methods are synchronized on the store, and the private read and write run only inside
 * them.
 */
package ir.dorravo.internal.messaging.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.internal.messaging.SendPriority
import okio.Buffer

/**
 * The messages waiting to be sent, kept in storage so they survive the process (an app crash is
 * stored just before the process dies).
 */
class MessageStore internal constructor(
    private val moshi: MetrixMoshi,
    private val messageRegistry: MessageRegistry,
    private val serverConfig: ServerConfig,
    metrixStorage: MetrixStorage
) {
    /**
     * One pending message with the sending options it was enqueued with. All four fields go into
     * the stored record.
     */
    class StoredMessage(
        val message: Message,
        val sendPriority: SendPriority,
        val isBackground: Boolean,
        val needsSignature: Boolean
    )

    /**
     * The whole JSON array as text under the storage key. The empty default means nothing has been
     * written yet.
     */
    private var storedMessages: String by metrixStorage.storedObject(STORAGE_KEY, "", String::class.java)

    /**
     * Filled from storage on first access, then used as the working copy that write serializes
     * back.
     */
    private val messages: MutableList<StoredMessage> by lazy { read() }

    private val serverConfigAdapter: JsonAdapter<ServerConfigModel> by lazy {
        moshi.adapter(ServerConfigModel::class.java)
    }

    /**
     * Stores the message unless the pending messages of its type already reach the limit the
     * server config names for that type; returns whether it was stored.
     */
    @Synchronized
    fun storeMessage(message: Message, sendPriority: SendPriority, isBackground: Boolean, needsSignature: Boolean): Boolean {
        // A type with no configured limit is never dropped. For example, with a limit of 3 and
        // three pending messages of that type, the fourth is refused.
        val limit = pendingLimit(message.type)
        if (limit != null && messages.count { it.message.type == message.type } >= limit) {
            Mlog.warn(
                "Messaging", "Too many pending messages of this type, the message is dropped",
                "Type" to message.type, "Limit" to limit
            )
            return false
        }
        // The message is added before writing, so memory and storage agree after each accepted
        // message.
        messages.add(StoredMessage(message, sendPriority, isBackground, needsSignature))
        write()
        return true
    }

    @Synchronized
    fun all(): List<StoredMessage> = messages.toList()

    /**
     * The most urgent send priority among the pending messages (IMMEDIATE, then WHENEVER, then
     * BUFFER, which waits for the others), null when there are none.
     */
    @Synchronized
    fun pendingSendPriority(): SendPriority? =
        listOf(SendPriority.IMMEDIATE, SendPriority.WHENEVER, SendPriority.BUFFER)
            .firstOrNull { priority -> messages.any { it.sendPriority == priority } }

    /** Removes the messages with these (id, type) pairs. */
    @Synchronized
    fun removeSentMessages(sentMessages: List<Pair<String, String>>) {
        // A set makes each membership check cheap, and duplicate pairs in the input change
        // nothing.
        val sent = sentMessages.toSet()
        // Matches on id and type together. Storage is rewritten only when at least one message was
        // actually removed.
        if (messages.removeAll { (it.message.id to it.message.type) in sent }) {
            write()
        }
    }

    private fun pendingLimit(type: String): Int? {
        // The type's first letter is uppercased, so the type "metrixMessage" gives the prefix
        // followed by "MetrixMessage".
        val key = ServerConfig.MAX_PENDING_EVENTS_PREFIX + type.replaceFirstChar { it.uppercaseChar() }
        // The config is turned into a generic JSON map so the key can be looked up by name. A
        // missing key or a non-number value gives null, meaning no limit, and a fractional number
        // is truncated.
        return ((serverConfigAdapter.toJsonValue(serverConfig.config) as? Map<*, *>)?.get(key) as? Number)?.toInt()
    }

    private fun write() {
        val buffer = Buffer()
        // Writes one object per message in list order. The writer is closed before the buffer is
        // read.
        JsonWriter.of(buffer).use { writer ->
            writer.beginArray()
            messages.forEach {
                writer.beginObject()
                // The registry name is the event for a system event and the type otherwise. read
                // uses it to choose the class.
                writer.name("name").value(MessageRegistry.nameOf(it.message))
                writer.name("priority").value(it.sendPriority.name)
                writer.name("isBackground").value(it.isBackground)
                writer.name("needsSignature").value(it.needsSignature)
                writer.name("message")
                // Uses the message's runtime class, so the subclass fields are written too.
                moshi.adapter<Message>(it.message.javaClass).toJson(writer, it.message)
                writer.endObject()
            }
            writer.endArray()
        }
        // Assigning the delegated property saves the new string to storage.
        storedMessages = buffer.readUtf8()
    }

    private fun read(): MutableList<StoredMessage> {
        // When nothing is stored, an empty list is returned without parsing.
        val json = storedMessages.takeIf { it.isNotEmpty() } ?: return mutableListOf()
        return try {
            (JsonReader.of(Buffer().writeUtf8(json)).readJsonValue() as List<*>).mapNotNull {
                val record = it as Map<*, *>
                val name = record["name"] as String
                val messageClass = messageRegistry[name]
                // A record with an unregistered name is skipped so the others still load. It also
                // disappears from storage at the next write.
                if (messageClass == null) {
                    Mlog.warn("Messaging", "Stored message of an unregistered type is dropped", "Name" to name)
                    return@mapNotNull null
                }
                StoredMessage(
                    moshi.adapter<Message>(messageClass).fromJsonValue(record["message"])!!,
                    SendPriority.valueOf(record["priority"] as String),
                    record["isBackground"] as Boolean,
                    record["needsSignature"] as Boolean
                )
            }.toMutableList()
        } catch (e: Exception) {
            // Any malformed record discards the whole stored list. The old text stays in storage
            // until the next write replaces it.
            Mlog.error("Messaging", "Stored messages could not be read", e)
            mutableListOf()
        }
    }

    companion object {
        private const val STORAGE_KEY = "pending_messages"
    }
}
