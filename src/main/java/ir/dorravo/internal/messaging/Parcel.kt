/*
 * Holds a batch of messages together with identifiers for its source, platform and users. It
 * writes its fields into a JSON object that the caller has already opened. The caller owns
 * beginObject and endObject. writeTo always writes source, platform and customUserId, writes the
 * two other user ids only when they are non-empty, and then writes the messages array.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.messaging.message.Message

open class Parcel(
    val parcelId: String,
    val source: String,
    val platform: String,
    val customUserId: String?,
    val automationUserId: String?,
    val metrixUserId: String?,
    val messages: List<Message>
) {
    open fun writeTo(moshi: Moshi, writer: JsonWriter) {
        // Every message is written through the single adapter Moshi returns for the base Message
        // type.
        val messageAdapter = moshi.adapter(Message::class.java)

        writer.name("source")
        writer.value(source)
        writer.name("platform")
        writer.value(platform)
        writer.name("customUserId")
        writer.value(customUserId)
        // A null or empty automationUserId leaves the key out completely; metrixUserId below
        // follows the same rule.
        automationUserId?.takeIf { it.isNotEmpty() }?.also {
            writer.name("automationUserId")
            writer.value(it)
        }
        metrixUserId?.takeIf { it.isNotEmpty() }?.also {
            writer.name("metrixUserId")
            writer.value(it)
        }
        writer.name("messages")
        writer.beginArray()

        messages.forEach {
            messageAdapter.toJson(writer, it)
        }

        writer.endArray()
    }
}
