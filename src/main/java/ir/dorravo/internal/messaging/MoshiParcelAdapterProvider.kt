/*
 * Supplies the Parcel2 JSON adapter, requesting it from the shared MetrixMoshi each time it is
 * invoked.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonAdapter
import ir.dorravo.internal.MetrixMoshi

internal class MoshiParcelAdapterProvider(private val moshi: MetrixMoshi) : () -> JsonAdapter<Parcel2> {
    override fun invoke(): JsonAdapter<Parcel2> {
        return moshi.adapter(Parcel2::class.java)
    }
}
