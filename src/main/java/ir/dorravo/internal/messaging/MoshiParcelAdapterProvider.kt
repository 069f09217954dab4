/*
 * Supplies the Parcel JSON adapter, requesting it from the shared MetrixMoshi each time it is
 * invoked.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonAdapter
import ir.dorravo.internal.MetrixMoshi

internal class MoshiParcelAdapterProvider(private val moshi: MetrixMoshi) : () -> JsonAdapter<Parcel> {
    override fun invoke(): JsonAdapter<Parcel> {
        return moshi.adapter(Parcel::class.java)
    }
}
