/*
 * Collects stamps in registration order. Each stamped parcel gets a copy of the list, so later
 * registrations leave parcels already stamped unchanged.
 */
package ir.dorravo.internal.messaging.stamp

import ir.dorravo.internal.messaging.Parcel
import messaging.StampedParcel

/** The stamps every parcel carries. */
class StampRegistry {
    private val stamps = mutableListOf<ParcelStamp>()

    fun register(stamp: ParcelStamp) {
        stamps.add(stamp)
    }

    internal fun stampParcel(parcel: Parcel): StampedParcel = StampedParcel(parcel, stamps.toList())
}
