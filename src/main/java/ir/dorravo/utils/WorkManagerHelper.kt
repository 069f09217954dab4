/*
 * Returns the WorkManager, first initializing it with a default configuration if no instance
 * exists yet; the lock makes the check and the initialization one step across threads.
 */
package ir.dorravo.utils

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl

internal object WorkManagerHelper {
    @Synchronized
    fun getOrInitWorkManager(context: Context): WorkManager {
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(context, Configuration.Builder().build())
        }
        return WorkManager.getInstance(context)
    }
}
