/*
 * Stands in for the device's open device identifier (OAID) service: the binder that
 * `com.uodis.opendevice.OPENIDS_SERVICE` binds to, answering the two transactions of
 * OpenDeviceIdentifierService (1: the OAID given to its constructor, 2: the limit-tracking flag,
 * always off). It attaches no local interface, so callers talk to it through transactions as
 * they would to a remote service.
 */
package hostdevice

import android.os.Binder
import android.os.Parcel

class OaidService(private val oaid: String) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean =
        when (code) {
            TRANSACTION_GET_OAID -> {
                data.enforceInterface(DESCRIPTOR)
                reply?.writeNoException()
                reply?.writeString(oaid)
                true
            }
            TRANSACTION_IS_LIMIT_TRACKING -> {
                data.enforceInterface(DESCRIPTOR)
                reply?.writeNoException()
                reply?.writeInt(0)
                true
            }
            else -> super.onTransact(code, data, reply, flags)
        }

    companion object {
        const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
        const val TRANSACTION_GET_OAID = 1
        const val TRANSACTION_IS_LIMIT_TRACKING = 2
    }
}
