package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.internal.messaging.message.Message
import java.lang.reflect.Type

/**
 * Serves the abstract [Message] type: each message is written by the adapter of its runtime
 * class. Stored messages are read back by their type through the message registry, not here.
 */
class CustomAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != Message::class.java) return null
        return object : JsonAdapter<Message>() {
            override fun fromJson(reader: JsonReader): Message? =
                throw UnsupportedOperationException("Messages are read by their registered type")

            override fun toJson(writer: JsonWriter, value: Message?) {
                if (value == null) {
                    writer.nullValue()
                } else {
                    moshi.adapter<Message>(value.javaClass).toJson(writer, value)
                }
            }
        }
    }
}
