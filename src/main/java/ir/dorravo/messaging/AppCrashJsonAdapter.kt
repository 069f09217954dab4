/*
 * Reads and writes an AppCrash as a JSON object through Moshi:
 * fromJson collects the known event fields and copies onto a new AppCrash those that were
 * present; toJson writes all five names in a fixed order.
 */
package ir.dorravo.messaging

/**
 * The String and Time adapters are looked up once, when the adapter is built, from the Moshi
 * passed in, so that Moshi must already be able to supply an adapter for Time.
 */
class AppCrashJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<AppCrash>() {

    /**
     * The order of these names fixes the index that selectName returns: 0 event, 1 id, 2
     * signature, 3 time, 4 type. Reordering them means changing the branches of the when in
     * fromJson as well.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("event", "id", "signature", "time", "type")

    /**
     * One String adapter serves event, id and type. In fromJson a null from it is turned into an
     * error.
     */
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "event")
    /**
     * Signature is the only field read through a nullable adapter, so a JSON null for it is
     * accepted.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "signature")
    private val timeAdapter: com.squareup.moshi.JsonAdapter<ir.dorravo.utils.common.Time> = moshi.adapter(ir.dorravo.utils.common.Time::class.java,
            kotlin.collections.emptySet(), "time")

    override fun toString(): String = kotlin.text.StringBuilder(30).apply {
        append("GeneratedJsonAdapter(")
        append("AppCrash")
        append(')')
    }.toString()

    override fun fromJson(reader: com.squareup.moshi.JsonReader): AppCrash {
        var event: String? = null
        var id: String? = null
        var signature: String? = null
        // This flag tells an explicit JSON null apart from an absent key. {"signature":null} sets
        // signature to null, while {} leaves the value the new AppCrash starts with.
        var signatureSet = false
        var time: ir.dorravo.utils.common.Time? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for event, id, time or type throws the JsonDataException from
                // unexpectedNull rather than falling back to a default.
                0 -> event = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("event", "event", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                2 -> {
                    signature = nullableStringAdapter.fromJson(reader)
                    signatureSet = true
                }
                3 -> time = timeAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("time", "time", reader)
                4 -> type = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown name and its whole value are skipped, so extra fields never break
                    // reading.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Fields missing from the JSON keep what a new AppCrash starts with. For example, input
        // holding only "id" changes id and nothing else.
        return AppCrash().apply {
            this.event = event ?: this.event
            this.id = id ?: this.id
            if (signatureSet) {
                this.signature = signature
            }
            this.time = time ?: this.time
            this.type = type ?: this.type
        }
    }

    /**
     * A null value is refused; wrapping the adapter with nullSafe() is what lets null be written.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: AppCrash?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Names are written in the same order as options, one call to the matching adapter per
        // field.
        writer.beginObject()
        writer.name("event")
        stringAdapter.toJson(writer, value.event)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("signature")
        nullableStringAdapter.toJson(writer, value.signature)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
