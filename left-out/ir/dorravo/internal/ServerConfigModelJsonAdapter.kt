/*
 * Converts server configuration JSON into ServerConfigModel and back, using Moshi's streaming
 * reader and writer. Reading matches each key against a fixed name table and decodes the value
 * with one of five delegate adapters: Int, Long, Boolean, Time or String. Each value goes into a
 * nullable local. Keys that never appeared fall back to the values of a default-constructed
 * ServerConfigModel. Writing emits every field under the same keys the reader accepts, so a
 * written object reads back to an equal model.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.common.Time

/**
 * The delegate adapters are resolved once, from the Moshi instance given here, and are reused for
 * every call to fromJson and toJson.
 */
class ServerConfigModelJsonAdapter(moshi: Moshi) : JsonAdapter<ServerConfigModel>() {
    /**
     * The position of each key here is the index that selectName returns, and it selects the
     * branch in fromJson. Reordering or inserting a key without renumbering those branches would
     * send its values to the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "maxPendingEventsForTypeSessionStart",
        "maxPendingEventsForTypeSessionStop",
        "maxPendingEventsForTypeCustom",
        "maxPendingEventsForTypeRevenue",
        "maxPendingEventsForTypeMetrixMessage",
        "maxParcelSize",
        "sdkEnabled",
        "configUpdateInterval",
        "maxEventAttributesCount",
        "maxEventAttributesKeyValueLength",
        "sessionEndThreshold",
        "sentryDSN",
        "eventsPostThrottleTime",
        "eventsPostTriggerCount",
    )

    /**
     * A single Int adapter decodes every Int field, not only the field whose name is passed here.
     * The same holds for the Long, Boolean, Time and String adapters below.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(),
        "maxPendingSessionStart"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(),
        "maxParcelSize"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "sdkEnabled"
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java,
        emptySet(), "configUpdateInterval"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "sentryDSN"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ServerConfigModel" + ")"
    }

    override fun fromJson(reader: JsonReader): ServerConfigModel {
        // These locals stay null when their key is absent, which is how the defaults step after
        // endObject tells a missing key from one that was present.
        var maxPendingSessionStart: Int? = null
        var maxPendingSessionStop: Int? = null
        var maxPendingCustom: Int? = null
        var maxPendingRevenue: Int? = null
        var maxPendingMetrixMessage: Int? = null
        var maxParcelSize: Long? = null
        var sdkEnabled: Boolean? = null
        var configUpdateInterval: Time? = null
        var maxEventAttributesCount: Int? = null
        var maxEventAttributesLength: Int? = null
        var sessionEndThreshold: Time? = null
        var sentryDSN: String? = null
        var eventsPostThrottleTime: Time? = null
        var eventsPostTriggerCount: Int? = null
        // The input must be a JSON object. beginObject throws if the next token is anything else,
        // such as an array or a bare value.
        reader.beginObject()
        while (reader.hasNext()) {
            // Each loop consumes one name and its value. If a key appears twice, the later value
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the table are dropped along with their whole value, including
                    // nested objects. Unknown server fields therefore never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with an explicit JSON null throws, while an absent key
                // falls back to its default. For example, {"sdkEnabled": null} fails with a
                // message ending in the reader path, such as "$.sdkEnabled".
                0 -> maxPendingSessionStart = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxPendingSessionStart' was null at " + reader.path
                    )
                1 -> maxPendingSessionStop = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxPendingSessionStop' was null at " + reader.path
                    )
                2 -> maxPendingCustom = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxPendingCustom' was null at " + reader.path
                    )
                3 -> maxPendingRevenue = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxPendingRevenue' was null at " + reader.path
                    )
                4 -> maxPendingMetrixMessage = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxPendingMetrixMessage' was null at " + reader.path
                    )
                5 -> maxParcelSize = longAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxParcelSize' was null at " + reader.path
                    )
                6 -> sdkEnabled = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sdkEnabled' was null at " + reader.path
                    )
                7 -> configUpdateInterval = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'configUpdateInterval' was null at " + reader.path
                    )
                8 -> maxEventAttributesCount = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxEventAttributesCount' was null at " + reader.path
                    )
                // The JSON key "maxEventAttributesKeyValueLength" at this index fills the model
                // field maxEventAttributesLength, so the JSON name and the model name differ.
                9 -> maxEventAttributesLength = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'maxEventAttributesLength' was null at " + reader.path
                    )
                10 -> sessionEndThreshold = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sessionEndThreshold' was null at " + reader.path
                    )
                11 -> sentryDSN = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sentryDSN' was null at " + reader.path
                    )
                12 -> eventsPostThrottleTime = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'eventsPostThrottleTime' was null at " + reader.path
                    )
                13 -> eventsPostTriggerCount = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'eventsPostTriggerCount' was null at " + reader.path
                    )
            }
        }
        // endObject consumes the closing brace, leaving the reader positioned after this object
        // for any caller that reads further.
        reader.endObject()

        // Defaults come from a fresh ServerConfigModel. The copy replaces only the fields that
        // were read. For example, the input {"sdkEnabled": false} gives the default model with
        // only sdkEnabled set to false.
        val config = ServerConfigModel()
        return config.copy(
            maxPendingSessionStart = maxPendingSessionStart ?: config.maxPendingSessionStart,
            maxPendingSessionStop = maxPendingSessionStop ?: config.maxPendingSessionStop,
            maxPendingCustom = maxPendingCustom ?: config.maxPendingCustom,
            maxPendingRevenue = maxPendingRevenue ?: config.maxPendingRevenue,
            maxPendingMetrixMessage = maxPendingMetrixMessage ?: config.maxPendingMetrixMessage,
            maxParcelSize = maxParcelSize ?: config.maxParcelSize,
            sdkEnabled = sdkEnabled ?: config.sdkEnabled,
            configUpdateInterval = configUpdateInterval ?: config.configUpdateInterval,
            maxEventAttributesCount = maxEventAttributesCount ?: config.maxEventAttributesCount,
            maxEventAttributesLength = maxEventAttributesLength
                ?: config.maxEventAttributesLength,
            sessionEndThreshold = sessionEndThreshold ?: config.sessionEndThreshold,
            sentryDSN = sentryDSN ?: config.sentryDSN,
            eventsPostThrottleTime = eventsPostThrottleTime ?: config.eventsPostThrottleTime,
            eventsPostTriggerCount = eventsPostTriggerCount ?: config.eventsPostTriggerCount,
        )
    }

    override fun toJson(writer: JsonWriter, value: ServerConfigModel?) {
        // Writing a null model throws instead of emitting a JSON null. Callers that need nulls
        // must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Every field is written on each call, in the same order as the options table, so the
        // output always has all fourteen keys.
        writer.beginObject()
        writer.name("maxPendingEventsForTypeSessionStart")
        intAdapter.toJson(writer, value.maxPendingSessionStart)
        writer.name("maxPendingEventsForTypeSessionStop")
        intAdapter.toJson(writer, value.maxPendingSessionStop)
        writer.name("maxPendingEventsForTypeCustom")
        intAdapter.toJson(writer, value.maxPendingCustom)
        writer.name("maxPendingEventsForTypeRevenue")
        intAdapter.toJson(writer, value.maxPendingRevenue)
        writer.name("maxPendingEventsForTypeMetrixMessage")
        intAdapter.toJson(writer, value.maxPendingMetrixMessage)
        writer.name("maxParcelSize")
        longAdapter.toJson(writer, value.maxParcelSize)
        writer.name("sdkEnabled")
        booleanAdapter.toJson(writer, value.sdkEnabled)
        writer.name("configUpdateInterval")
        timeAdapter.toJson(writer, value.configUpdateInterval)
        writer.name("maxEventAttributesCount")
        intAdapter.toJson(writer, value.maxEventAttributesCount)
        // This key must stay identical to the read-side name at index 9, or written configs would
        // lose this value when read back and fall to the default.
        writer.name("maxEventAttributesKeyValueLength")
        intAdapter.toJson(writer, value.maxEventAttributesLength)
        writer.name("sessionEndThreshold")
        timeAdapter.toJson(writer, value.sessionEndThreshold)
        writer.name("sentryDSN")
        stringAdapter.toJson(writer, value.sentryDSN)
        writer.name("eventsPostThrottleTime")
        timeAdapter.toJson(writer, value.eventsPostThrottleTime)
        writer.name("eventsPostTriggerCount")
        intAdapter.toJson(writer, value.eventsPostTriggerCount)
        writer.endObject()
    }
}
