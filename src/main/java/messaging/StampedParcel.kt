package messaging

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.messaging.Parcel
import ir.dorravo.internal.messaging.stamp.ParcelStamp

/**
 * Special [Parcel] created to be sent to networkCourier. This parcel contains all [ParcelStamp] as json too.
 */
internal class StampedParcel(
    parcel: Parcel,
    val stamps: List<ParcelStamp>
) : Parcel(parcel.parcelId, parcel.source, parcel.platform, parcel.customUserId, parcel.automationUserId, parcel.metrixUserId, parcel.messages) {

    /**
     * The base parcel fields are written first, then the stamps go into a nested "metaData" object
     * keyed by each stamp's name.
     */
    override fun writeTo(moshi: Moshi, writer: JsonWriter) {
        super.writeTo(moshi, writer)

        writer.name("metaData")
        writer.beginObject()
        // Stamp names serve as object keys; two stamps with the same name would write the same key
        // twice.
        stamps.forEach {
            writer.name(it.name)
            it.toJson(moshi, writer)
        }
        writer.endObject()
    }


}
