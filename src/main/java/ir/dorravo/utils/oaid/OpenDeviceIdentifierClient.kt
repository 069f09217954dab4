/*
 * Reads the OAID and its state from a remote service. It binds the shared connector when no binder
 * is queued, waits for the binder, and then makes two raw binder transactions. Any step that is
 * skipped leaves its value null in the returned OaidInfo.
 */
package ir.dorravo.utils.oaid

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Parcel
import ir.dorravo.internal.Mlog
import ir.dorravo.utils.common.OaidInfo
import java.util.concurrent.TimeUnit

internal class OpenDeviceIdentifierClient(private val openDeviceIdentifierConnector: OpenDeviceIdentifierConnector, private val context: Context) {
    private var bindAttempts: Int = 0

    internal fun fetchOaidInfo(): OaidInfo {
        var connector: OpenDeviceIdentifierConnector? = null

        // If there is no connection with the service, try to connect.
        if (this.openDeviceIdentifierConnector.binderQueue.isEmpty()) {
            var success = false
            try {
                val serviceIntent = Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid")
                // Set before binding so that unbind in the finally block really calls
                // unbindService when the bind fails or throws.
                this.openDeviceIdentifierConnector.bound = true
                success = context.bindService(serviceIntent, this.openDeviceIdentifierConnector, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                Mlog.error("Utils", e)
            } finally {
                // After a failed bind, connector stays null, so both transactions are skipped and
                // the result is OaidInfo(null, null).
                if (!success) this.openDeviceIdentifierConnector.unbind()
            }
            if (success) {
                connector = this.openDeviceIdentifierConnector
            }
        } else connector = this.openDeviceIdentifierConnector

        var remoteInterface: IOaidService? = null
        if (connector != null) {
            // Obtain AIDL object.
            var binder: IBinder? = null
            try {
                // Waits up to 3000 ms for onServiceConnected to queue the binder; poll also
                // removes it.
                binder = connector.binderQueue.poll(3000, TimeUnit.MILLISECONDS)
                // Returns the binder to the queue so the next call reuses the connection without
                // binding again; after a timeout it is null, which offerBinder logs and drops.
                connector.offerBinder(binder)
            } catch (e: InterruptedException) {
                Mlog.error("Utils", e)
            }
            if (binder != null) {
                val queryLocalInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                // A binder living in this process yields its local interface; otherwise it is
                // wrapped in OaidProxy.
                remoteInterface = if (queryLocalInterface != null && queryLocalInterface is IOaidService) {
                    queryLocalInterface
                } else OaidProxy(binder)
            }
        }

        // Transaction 1 returns the OAID.
        var oaid: String? = null
        if (remoteInterface != null) {
            val proxy = remoteInterface as OaidProxy
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                // Flags 0 make this a blocking two-way call that waits until reply is filled.
                proxy.binder.transact(1, data, reply, 0)
                reply.readException()
                oaid = reply.readString()
            } finally {
                // The parcels go back to the pool even when transact or a read throws.
                reply.recycle()
                data.recycle()
            }
        }

        // Transaction 2 returns the OAID state.
        var isLAT: Boolean? = null
        if (remoteInterface != null) {
            val proxy = remoteInterface as OaidProxy
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                proxy.binder.transact(2, data, reply, 0)
                reply.readException()
                // Any non-zero int counts as true, and zero as false.
                isLAT = reply.readInt() != 0
            } finally {
                reply.recycle()
                data.recycle()
            }
        }

        return OaidInfo(oaid, isLAT)
    }
}
