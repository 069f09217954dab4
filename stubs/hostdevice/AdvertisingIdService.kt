/*
 * Stands in for Google Play services' advertising-id service on the device: the binder that
 * `com.google.android.gms.ads.identifier.service.START` binds to, answering the two transactions
 * of IAdvertisingIdService (1: the advertising id given to its constructor, 2: the limit-ad-tracking
 * flag, always off).
 */
package hostdevice

import android.os.Binder
import android.os.Parcel

class AdvertisingIdService(private val advertisingId: String) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean =
        when (code) {
            TRANSACTION_GET_ID -> {
                data.enforceInterface(DESCRIPTOR)
                reply?.writeNoException()
                reply?.writeString(advertisingId)
                true
            }
            TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED -> {
                data.enforceInterface(DESCRIPTOR)
                data.readInt() // the caller's default hint
                reply?.writeNoException()
                reply?.writeInt(0)
                true
            }
            else -> super.onTransact(code, data, reply, flags)
        }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        const val TRANSACTION_GET_ID = 1
        const val TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2
    }
}
