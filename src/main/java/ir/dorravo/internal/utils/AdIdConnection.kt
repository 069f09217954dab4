package ir.dorravo.internal.utils

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import ir.dorravo.internal.Mlog
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

/**
 * Responsible for retrieving a binder to the Google Play Service.
 */
internal class AdIdConnection  : ServiceConnection {
    /**
     * Capacity one holds the single binder handed over by the connect callback until a reader
     * takes it.
     */
    private val queue: BlockingQueue<IBinder> = ArrayBlockingQueue<IBinder>(1)

    /**
     * Runs on the main thread; put blocks only if a second binder arrives before the first was
     * taken.
     */
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        try {
            queue.put(iBinder)
        } catch (e: InterruptedException) {
            Mlog.warn("Utils", "Exception trying to parse GMS connection", e)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {}

    /**
     * Blocks until the service is connected and returns its binder.
     * @return binder of the advertising id service.
     */
    val binder: IBinder
        get() = queue.take()
}
