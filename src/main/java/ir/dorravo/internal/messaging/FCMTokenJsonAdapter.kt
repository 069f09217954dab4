/*
 * Reads and writes an FCMToken as a JSON object through Moshi. fromJson matches each name against
 * a fixed option list and collects known fields into locals, skipping unknown ones. It then builds
 * the token from the required token field and copies the other event fields onto it only when they
 * were present. toJson always writes all six names in a fixed order, handing each value to a
 * String, nullable String or Time adapter taken from the same Moshi instance.
 */
package ir.dorravo.internal.messaging

class FCMTokenJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<FCMToken>() {

    /**
     * Positions in this list match the when branches in fromJson: 0 is token, 5 is type, and a
     * name not in the list gives -1.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("token", "event", "id", "signature", "time", "type")

    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "token")
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "signature")
    private val timeAdapter: com.squareup.moshi.JsonAdapter<ir.dorravo.utils.common.Time> = moshi.adapter(ir.dorravo.utils.common.Time::class.java,
            kotlin.collections.emptySet(), "time")

    override fun toString(): String = kotlin.text.StringBuilder(30).apply {
        append("GeneratedJsonAdapter(")
        append("FCMToken")
        append(')')
    }.toString()

    override fun fromJson(reader: com.squareup.moshi.JsonReader): FCMToken {
        var token: String? = null
        var event: String? = null
        var id: String? = null
        var signature: String? = null
        // A separate flag is needed because signature may be null: it tells an explicit JSON null
        // apart from an absent key, and only the explicit null overwrites the object's value.
        var signatureSet = false
        var time: ir.dorravo.utils.common.Time? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null value for a non-nullable field fails at once with
                // unexpectedNull, rather than falling back to the object's own value.
                0 -> token = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("token", "token", reader)
                1 -> event = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("event", "event", reader)
                2 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                3 -> {
                    signature = nullableStringAdapter.fromJson(reader)
                    signatureSet = true
                }
                4 -> time = timeAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("time", "time", reader)
                5 -> type = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // token is the only constructor property, so if it is absent, missingProperty is thrown;
        // the other fields are assigned after construction.
        @Suppress("USELESS_ELVIS", "KotlinConstantConditions")
        return FCMToken(
                token = token ?: throw com.squareup.moshi.internal.Util.missingProperty("token", "token", reader)
        ).apply {
            // Absent fields keep the value the new object already holds. For example,
            // {"token":"a"} leaves event, id, signature, time and type untouched.
            this.event = event ?: this.event
            this.id = id ?: this.id
            if (signatureSet) {
                this.signature = signature
            }
            this.time = time ?: this.time
            this.type = type ?: this.type
        }
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: FCMToken?) {
        // Null values are rejected here; wrapping the adapter with nullSafe is the way to write
        // JSON null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("event")
        stringAdapter.toJson(writer, value.event)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("signature")
        // signature is the only field that may be written as a null value.
        nullableStringAdapter.toJson(writer, value.signature)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
