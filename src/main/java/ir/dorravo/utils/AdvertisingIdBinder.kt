/*
 * Wraps a raw binder to the advertising ID service and makes two synchronous transactions on it by
 * hand: it writes the interface token, sends a transaction code and reads the reply. Each call
 * obtains its own parcels and recycles them in finally, even when the transaction throws.
 */
package ir.dorravo.utils

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

internal class AdvertisingIdBinder(val binder: IBinder) : IInterface {
    override fun asBinder(): IBinder = binder

    fun getAdvertisingId(): String {
        val id: String
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            binder.transact(1, data, reply, 0)
            reply.readException()
            // toString turns a null reply string into the text "null" rather than failing.
            id = reply.readString().toString()
        } finally {
            data.recycle()
            reply.recycle()
        }
        return id
    }

    fun isLimitAdTrackingEnabled(): Boolean {
        val limitAdTracking: Boolean
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            data.writeInt(1)
            binder.transact(2, data, reply, 0)
            reply.readException()
            // Any nonzero int in the reply counts as limited tracking, and zero means not limited.
            limitAdTracking = 0 != reply.readInt()
        } finally {
            data.recycle()
            reply.recycle()
        }
        return limitAdTracking
    }
}
