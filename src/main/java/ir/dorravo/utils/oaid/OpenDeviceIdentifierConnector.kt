/*
 * Keeps the service connection and passes its binder to the client through a one-slot queue.
 * Connecting and offerBinder replace the queued binder, while disconnect and unbind empty it.
 */
package ir.dorravo.utils.oaid

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import ir.dorravo.internal.Mlog
import java.util.concurrent.LinkedBlockingQueue

internal class OpenDeviceIdentifierConnector(private val context: Context) : ServiceConnection, IBinder.DeathRecipient {

    /**
     * Holds at most one binder, which is why offerBinder clears the queue before add.
     */
    internal val binderQueue: LinkedBlockingQueue<IBinder?> = LinkedBlockingQueue(1)
    var bound: Boolean = false

    // Called when the connection with the service is established.
    override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
        this.offerBinder(iBinder)
    }

    // Called when the service is disconnected.
    override fun onServiceDisconnected(name: ComponentName?) {
        try {
            this.binderQueue.clear()
        } catch (e: Exception) {
            Mlog.warn("Utils", e)
        }
    }

    // Called when Service Binder dies.
    override fun binderDied() {
        this.unbind()
    }

    fun unbind() {
        if (!this.bound) {
            return
        }
        try {
            // Cleared first so later calls return at once, even if unbindService throws.
            this.bound = false
            try {
                this.binderQueue.clear()
            } catch (e: Exception) {
                Mlog.warn("Utils", e)
            }
            this.context.unbindService(this)
        } catch (e2: Exception) {
            Mlog.error("Utils", e2)
        }
    }

    internal fun offerBinder(iBinder: IBinder?) {
        try {
            this.binderQueue.clear()
            // A null binder makes add throw; the error is logged and the queue stays empty.
            this.binderQueue.add(iBinder)
        } catch (e: Exception) {
            Mlog.warn("Utils", e)
        }
    }
}
