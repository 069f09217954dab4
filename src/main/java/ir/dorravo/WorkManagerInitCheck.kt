/*
 * When invoked, checks that WorkManager can be obtained for the context; if getInstance throws, it
 * only logs an error and does not rethrow.
 */
package ir.dorravo

import android.content.Context
import android.util.Log
import androidx.work.WorkManager

/**
 * @suppress
 *
 * For internal use only.
 */
internal class WorkManagerInitCheck(private val context: Context) : () -> Unit {
    override fun invoke() {
        // The returned instance is unused: the call matters only because it throws when
        // WorkManager was never initialized.
        try {
            WorkManager.getInstance(context)
        } catch (exception: Exception) {
            Log.e(
                "MetrixNotification",
                "WorkManager is needed by Metrix Notification library but is not initialized. " +
                        "It's probably because you have disabled WorkManagerInitializer in your manifest " +
                        "but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider"
            )
        }
    }
}
