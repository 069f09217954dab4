/*
 * Hands the service binder from the connection callback to a waiting thread through a one-slot
 * blocking queue.
 */
package ir.dorravo.utils

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import ir.dorravo.internal.Mlog
import java.util.concurrent.ArrayBlockingQueue

internal class GmsServiceConnection : ServiceConnection {
    /**
     * With capacity 1, a caller blocks on take until onServiceConnected puts the binder in.
     */
    val binderQueue = ArrayBlockingQueue<IBinder>(1)

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        try {
            binderQueue.put(iBinder)
        } catch (e: InterruptedException) {
            Mlog.warn("Utils", "Exception trying to parse GMS connection", e)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {}
}
