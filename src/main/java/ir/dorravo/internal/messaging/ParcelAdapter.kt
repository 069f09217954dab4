/*
 * Writes a Parcel as a JSON object and lets the parcel write its own fields between the braces;
 * parsing always throws.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

open class ParcelAdapter(val moshi: Moshi) : JsonAdapter<Parcel>() {
    final override fun fromJson(reader: JsonReader): Parcel? {
        throw NotImplementedError("Parcel Json parsing is not supported")
    }

    final override fun toJson(writer: JsonWriter, value: Parcel?) {
        writer.apply {
            beginObject()
            // A null parcel produces an empty object {} rather than JSON null.
            value?.writeTo(moshi,this)
            endObject()
        }
    }
}
