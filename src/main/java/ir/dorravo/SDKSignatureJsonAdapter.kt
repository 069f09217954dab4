/*
 * Reads and writes SDKSignature with Moshi. Every field is required: a missing key fails with
 * missingProperty and an explicit null with unexpectedNull, and unknown keys are skipped.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SDKSignatureJsonAdapter(moshi: Moshi) : JsonAdapter<SDKSignature>() {
    /**
     * selectName returns a name's position in this list, and fromJson's when branches match on
     * those numbers, 0 for secretId up to 4 for fourthKey.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("secretId", "firstKey", "secondKey", "thirdKey", "fourthKey")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "secretId")
    /**
     * Looked up for the primitive long type, so one adapter serves all four keys; fromJson still
     * checks each result for null because the declared type is Long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "firstKey")

    override fun toString(): String = "GeneratedJsonAdapter(SDKSignature)"

    override fun fromJson(reader: JsonReader): SDKSignature {
        // Each local starts null to mean the key has not been seen yet; once the object is closed,
        // a local that is still null means its key was absent.
        var secretId: String? = null
        var firstKey: Long? = null
        var secondKey: Long? = null
        var thirdKey: Long? = null
        var fourthKey: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the value read before it, and a key outside options
            // returns -1 and is skipped with its value.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, naming the key, before the rest of the object
                // is read; for example {"secretId":null,"firstKey":1} stops at secretId and never
                // reaches firstKey.
                0 -> secretId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("secretId", "secretId", reader)
                1 -> firstKey = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstKey", "firstKey", reader)
                2 -> secondKey = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("secondKey", "secondKey", reader)
                3 -> thirdKey = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thirdKey", "thirdKey", reader)
                4 -> fourthKey = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fourthKey", "fourthKey", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so when several keys are missing the error names the
        // first of them in the order secretId, firstKey, secondKey, thirdKey, fourthKey; for
        // example an object holding only secretId fails on firstKey.
        return SDKSignature(
            secretId = secretId ?: throw Util.missingProperty("secretId", "secretId", reader),
            firstKey = firstKey ?: throw Util.missingProperty("firstKey", "firstKey", reader),
            secondKey = secondKey ?: throw Util.missingProperty("secondKey", "secondKey", reader),
            thirdKey = thirdKey ?: throw Util.missingProperty("thirdKey", "thirdKey", reader),
            fourthKey = fourthKey ?: throw Util.missingProperty("fourthKey", "fourthKey", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SDKSignature?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written, in options order, so output from here reads back
        // through fromJson without tripping a missing-property check.
        writer.beginObject()
        writer.name("secretId")
        stringAdapter.toJson(writer, value_.secretId)
        writer.name("firstKey")
        longAdapter.toJson(writer, value_.firstKey)
        writer.name("secondKey")
        longAdapter.toJson(writer, value_.secondKey)
        writer.name("thirdKey")
        longAdapter.toJson(writer, value_.thirdKey)
        writer.name("fourthKey")
        longAdapter.toJson(writer, value_.fourthKey)
        writer.endObject()
    }
}
