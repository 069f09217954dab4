/*
 * Converts between JSON objects and ServerConfigModel with Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed option list and reads its value through one of four
 * shared delegate adapters. For each field it reads, it clears one bit in a mask. If all thirteen
 * bits end up cleared, it calls the constructor directly. Otherwise it looks up Kotlin's synthetic
 * defaults constructor by reflection, caches it in a volatile field, and passes the mask so that
 * unread fields take the constructor's defaults. toJson writes all thirteen keys in the same
 * order.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.utils.common.Time
import java.lang.reflect.Constructor

class ServerConfigModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerConfigModel>() {

    /**
     * selectName returns the position of the matched key in this list, so each branch number in
     * fromJson must match its key's position here, and the two must be reordered together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "maxPendingEventsForTypeSessionStart",
            "maxPendingEventsForTypeSessionStop",
            "maxPendingEventsForTypeCustom",
            "maxPendingEventsForTypeRevenue",
            "maxPendingEventsForTypeMetrixMessage",
            "sdkEnabled",
            "configUpdateInterval",
            "maxEventAttributesCount",
            "maxEventAttributesKeyValueLength",
            "sessionEndThreshold",
            "sentryDSN",
            "eventsPostThrottleTime",
            "eventsPostTriggerCount"
    )

    /**
     * One primitive int adapter is shared by all eight Int fields, both when reading and when
     * writing.
     */
    private val intAdapter: JsonAdapter<Int> = moshiAdapter(moshi, Int::class.javaPrimitiveType!!, "maxPendingSessionStart")

    private val booleanAdapter: JsonAdapter<Boolean> = moshiAdapter(moshi, Boolean::class.javaPrimitiveType!!, "sdkEnabled")

    /**
     * Shared by the three Time fields (configUpdateInterval, sessionEndThreshold,
     * eventsPostThrottleTime), both when reading and when writing.
     */
    private val timeAdapter: JsonAdapter<Time> = moshiAdapter(moshi, Time::class.java, "configUpdateInterval")

    private val stringAdapter: JsonAdapter<String> = moshiAdapter(moshi, String::class.java, "sentryDSN")

    @Volatile
    private var constructorRef: Constructor<ServerConfigModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ServerConfigModel)"

    override fun fromJson(reader: JsonReader): ServerConfigModel {
        // These placeholders only reach the model for fields whose mask bit was cleared, because
        // the defaults constructor replaces every argument whose bit is still set.
        var maxPendingSessionStart = 0
        var maxPendingSessionStop = 0
        var maxPendingCustom = 0
        var maxPendingRevenue = 0
        var maxPendingMetrixMessage = 0
        var sdkEnabled = false
        var configUpdateInterval: Time? = null
        var maxEventAttributesCount = 0
        var maxEventAttributesLength = 0
        var sessionEndThreshold: Time? = null
        var sentryDSN: String? = null
        var eventsPostThrottleTime: Time? = null
        var eventsPostTriggerCount = 0
        // Each read field clears its bit; a set bit means the constructor default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key not in options; a known key that appears twice simply
            // overwrites its earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under a present key throws instead of falling back to the
                    // default, and the error names both the Kotlin property and the JSON key.
                    maxPendingSessionStart = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPendingSessionStart", "maxPendingEventsForTypeSessionStart", reader)
                    // Example: reading field 0 turns the mask from -1 (0xFFFFFFFF) into
                    // 0xFFFFFFFE.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    maxPendingSessionStop = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPendingSessionStop", "maxPendingEventsForTypeSessionStop", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    maxPendingCustom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPendingCustom", "maxPendingEventsForTypeCustom", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    maxPendingRevenue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPendingRevenue", "maxPendingEventsForTypeRevenue", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    maxPendingMetrixMessage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxPendingMetrixMessage", "maxPendingEventsForTypeMetrixMessage", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    sdkEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkEnabled", "sdkEnabled", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    // Assigned only when non-null, so a cleared bit 6 guarantees that the later
                    // `as Time` cast succeeds.
                    configUpdateInterval = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("configUpdateInterval", "configUpdateInterval", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    maxEventAttributesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxEventAttributesCount", "maxEventAttributesCount", reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    maxEventAttributesLength = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxEventAttributesLength", "maxEventAttributesKeyValueLength", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    sessionEndThreshold = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionEndThreshold", "sessionEndThreshold", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    // A missing sentryDSN leaves this null and bit 10 set, which sends
                    // construction down the defaults path.
                    sentryDSN = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentryDSN", "sentryDSN", reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    eventsPostThrottleTime = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventsPostThrottleTime", "eventsPostThrottleTime", reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    eventsPostTriggerCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventsPostTriggerCount", "eventsPostTriggerCount", reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed here, otherwise the next
                    // selectName would read the value as if it were a key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The thirteen fields use bits 0 to 12, so a fully read object leaves exactly 0xFFFFE000.
        // If only sdkEnabled is missing, bit 5 stays set, giving 0xFFFFE020, and the reflective
        // path below is taken.
        if (mask0 == 0xffffe000.toInt()) {
            // All fields were present.
            return ServerConfigModel(
                    maxPendingSessionStart = maxPendingSessionStart,
                    maxPendingSessionStop = maxPendingSessionStop,
                    maxPendingCustom = maxPendingCustom,
                    maxPendingRevenue = maxPendingRevenue,
                    maxPendingMetrixMessage = maxPendingMetrixMessage,
                    sdkEnabled = sdkEnabled,
                    configUpdateInterval = configUpdateInterval as Time,
                    maxEventAttributesCount = maxEventAttributesCount,
                    maxEventAttributesLength = maxEventAttributesLength,
                    sessionEndThreshold = sessionEndThreshold as Time,
                    sentryDSN = sentryDSN as String,
                    eventsPostThrottleTime = eventsPostThrottleTime as Time,
                    eventsPostTriggerCount = eventsPostTriggerCount
            )
        }
        // The parameter list is the thirteen field types in declaration order, then the int mask,
        // then the marker class. It must match ServerConfigModel's constructor exactly, or
        // getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor: Constructor<ServerConfigModel> = this.constructorRef
                ?: ServerConfigModel::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Time::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Time::class.java,
                        String::class.java,
                        Time::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // Unread Time and String fields are passed as null and unread primitives as their
        // placeholder values; the mask tells the constructor which of them to replace with
        // defaults, and the trailing marker argument is always null.
        return localConstructor.newInstance(
                maxPendingSessionStart,
                maxPendingSessionStop,
                maxPendingCustom,
                maxPendingRevenue,
                maxPendingMetrixMessage,
                sdkEnabled,
                configUpdateInterval,
                maxEventAttributesCount,
                maxEventAttributesLength,
                sessionEndThreshold,
                sentryDSN,
                eventsPostThrottleTime,
                eventsPostTriggerCount,
                mask0,
                /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Writes every property unconditionally, so the output always holds all thirteen keys, and
     * fromJson reads it back through the all-present fast path.
     */
    override fun toJson(writer: JsonWriter, value: ServerConfigModel?) {
        // Nulls are rejected here; callers that need to write null must use the nullSafe() wrapper
        // instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each JSON key written here must match its entry in options, including the names that
        // differ from the Kotlin properties (maxPendingEventsForType*,
        // maxEventAttributesKeyValueLength), so that the output round-trips.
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
        writer.name("sdkEnabled")
        booleanAdapter.toJson(writer, value.sdkEnabled)
        writer.name("configUpdateInterval")
        // Time values are written through the delegate adapter, so their JSON form is whatever
        // that adapter produces and fromJson's timeAdapter reads back.
        timeAdapter.toJson(writer, value.configUpdateInterval)
        writer.name("maxEventAttributesCount")
        intAdapter.toJson(writer, value.maxEventAttributesCount)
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
