/*
 * Registers a Moshi adapter factory that serves ParcelAdapter only for the Parcel type.
 * Returning null for every other type lets Moshi fall back to its other factories.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.messaging.ParcelAdapter
import ir.dorravo.internal.messaging.Parcel
import java.lang.reflect.Type

/**
 * @suppress
 *
 * For internal use only.
 */
internal object MoshiParcelModule {
    fun registerParcelAdapter(moshiBuilder: Moshi.Builder) {
        moshiBuilder.add { type, _, moshi -> createParcelAdapter(type, moshi) }
    }

    fun createParcelAdapter(type: Type, moshi: Moshi): JsonAdapter<*>? = when (type) {
        Parcel::class.java -> ParcelAdapter(moshi)
        else -> null
    }
}
