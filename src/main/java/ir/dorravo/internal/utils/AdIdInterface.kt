/*
 * Wraps a binder to the advertising id service and reads from it through synchronous binder calls.
 * Each read writes the interface token into a fresh request parcel, sends a transaction with its
 * own code, rethrows any remote exception from the reply, then parses the reply and recycles both
 * parcels in finally.
 */
package ir.dorravo.internal.utils

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Provides methods to read Ad Id Info.
 */
internal class AdIdInterface(
    private val binder: IBinder
) : IInterface {
    companion object {
        private const val INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        private const val AD_ID_TRANSACTION_CODE = 1
        private const val AD_TRACKING_TRANSACTION_CODE = 2
    }

    override fun asBinder(): IBinder {
        return binder
    }

    fun getAdId(): String {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(INTERFACE_TOKEN)
            binder.transact(AD_ID_TRANSACTION_CODE, data, reply, 0)
            // Throws here if the service replied with an exception, so a remote failure is never
            // read as a value.
            reply.readException()
            return reply.readString().toString()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    val isLimitAdTrackingEnabled: Boolean
        get() {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(INTERFACE_TOKEN)
                data.writeInt(1)
                binder.transact(AD_TRACKING_TRANSACTION_CODE, data, reply, 0)
                reply.readException()
                return reply.readInt() != 0
            } finally {
                data.recycle()
                reply.recycle()
            }
        }
}
