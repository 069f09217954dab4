/*
 * Reads and writes ResponseModel JSON through Moshi, handing each field to an adapter taken from
 * the Moshi instance once, at construction. Reading walks the object's keys, fills the two fields,
 * skips unknown keys and rejects missing or null values. Writing emits timestamp and then config.
 */
package ir.dorravo.internal.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.utils.common.Time

class ResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseModel>() {
    /**
     * Key index used by selectName: timestamp is 0, config is 1, and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "config")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter<Time>(Time::class.javaObjectType, emptySet(), "timestamp")
    private val serverConfigModelAdapter: JsonAdapter<ServerConfigModel> = moshi.adapter<ServerConfigModel>(ServerConfigModel::class.java, emptySet(), "config")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResponseModel)"
    }

    override fun fromJson(reader: JsonReader): ResponseModel {
        var timestamp: Time? = null
        var config: ServerConfigModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timestamp = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'timestamp' was null at " + reader.getPath())
                1 -> config = serverConfigModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'config' was null at " + reader.getPath())
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // These checks run after endObject, so a key absent from the object fails here rather than
        // inside the loop. Timestamp is checked first, so if both are missing the timestamp error
        // is the one thrown.
        if (timestamp == null) {
            throw JsonDataException("Required property 'timestamp' missing at " + reader.getPath())
        } else if (config == null) {
            throw JsonDataException("Required property 'config' missing at " + reader.getPath())
        }
        return ResponseModel(timestamp, config)
    }

    override fun toJson(writer: JsonWriter, value: ResponseModel?) {
        if (value != null) {
            writer.beginObject()
            writer.name("timestamp")
            timeAdapter.toJson(writer, value.timestamp)
            writer.name("config")
            serverConfigModelAdapter.toJson(writer, value.config)
            writer.endObject()
            return
        }

        throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
}
