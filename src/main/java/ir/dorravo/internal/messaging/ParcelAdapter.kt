/*
 * Writes a Parcel2 as a JSON object and lets the parcel write its own fields between the braces;
 * parsing always throws.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

open class `Parcel$Adapter`(val moshi: Moshi) : JsonAdapter<Parcel2>() {
    final override fun fromJson(reader: JsonReader): Parcel2? {
        throw NotImplementedError("Parcel Json parsing is not supported")
    }

    final override fun toJson(writer: JsonWriter, value: Parcel2?) {
        writer.apply {
            beginObject()
            // A null parcel produces an empty object {} rather than JSON null.
            value?.writeTo(moshi,this)
            endObject()
        }
    }
}
