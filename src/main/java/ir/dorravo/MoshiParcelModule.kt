/*
 * Registers a Moshi adapter factory that serves Parcel.Adapter only for the Parcel2 type.
 * Returning null for every other type lets Moshi fall back to its other factories.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.messaging.`Parcel$Adapter`
import ir.dorravo.internal.messaging.Parcel2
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
        Parcel2::class.java -> `Parcel$Adapter`(moshi)
        else -> null
    }
}
