/*
 * Reads and writes IdentificationModel with Moshi. Every field is a nullable String, so one adapter
 * serves them all; a missing key reads as null, and unknown keys are skipped.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IdentificationModelJsonAdapter(moshi: Moshi) : JsonAdapter<IdentificationModel>() {
    /**
     * Names in the order of IdentificationModel's constructor; selectName returns a name's
     * position in this list, and fromJson uses that position as the index into its values array,
     * so reordering this list reorders which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "androidId", "advertisingId", "oaid", "imei", "imsi", "wifiMacAddress", "customUserId"
    )
    /**
     * One String adapter looked up from Moshi serves all seven fields, which are nullable Strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "androidId")

    override fun toString(): String = "GeneratedJsonAdapter(IdentificationModel)"

    override fun fromJson(reader: JsonReader): IdentificationModel {
        // One slot per name in options, each starting null, so a key the JSON leaves out reaches
        // the constructor as null; for example {"oaid":"x"} fills only values[2] and leaves the
        // other six null.
        val values = arrayOfNulls<String>(7)
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice writes the same slot twice, so the later value wins.
            when (val index = reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> values[index] = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Positions 0 to 6 match the options order: androidId, advertisingId, oaid, imei, imsi,
        // wifiMacAddress, customUserId.
        return IdentificationModel(values[0], values[1], values[2], values[3], values[4], values[5], values[6])
    }

    override fun toJson(writer: JsonWriter, value_: IdentificationModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options; how a null field comes out depends on the
        // writer's own null handling, since each value goes through the shared String adapter.
        writer.beginObject()
        writer.name("androidId")
        nullableStringAdapter.toJson(writer, value_.androidId)
        writer.name("advertisingId")
        nullableStringAdapter.toJson(writer, value_.advertisingId)
        writer.name("oaid")
        nullableStringAdapter.toJson(writer, value_.oaid)
        writer.name("imei")
        nullableStringAdapter.toJson(writer, value_.imei)
        writer.name("imsi")
        nullableStringAdapter.toJson(writer, value_.imsi)
        writer.name("wifiMacAddress")
        nullableStringAdapter.toJson(writer, value_.wifiMacAddress)
        writer.name("customUserId")
        nullableStringAdapter.toJson(writer, value_.customUserId)
        writer.endObject()
    }
}
