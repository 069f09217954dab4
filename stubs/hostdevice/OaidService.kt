/*
 * Stands in for the device's open device identifier (OAID) service: the binder that
 * `com.uodis.opendevice.OPENIDS_SERVICE` binds to, answering the two transactions of
 * OpenDeviceIdentifierService (1: the OAID, 2: the limit-tracking flag) with the values given to
 * its constructor. It attaches no local interface, so callers talk to it through transactions as
 * they would to a remote service.
 */
package hostdevice

import android.os.Binder
import android.os.Parcel

class OaidService(
    private val oaid: String,
    private val limitTracking: Boolean = false
) : Binder() {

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
                reply?.writeInt(if (limitTracking) 1 else 0)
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
