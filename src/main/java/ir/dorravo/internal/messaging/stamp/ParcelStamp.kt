package ir.dorravo.internal.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import device.network.writeMap

/**
 * Data attached to every parcel under its [name] in the parcel's "metaData" object.
 */
abstract class ParcelStamp(val name: String) {
    abstract val stampData: Map<String, Any?>

    open fun toJson(moshi: Moshi, writer: JsonWriter) {
        writeMap(moshi, writer, stampData)
    }
}
