/*
 * Creates one TaskScheduler with the shared context on the first get and returns that instance on
 * every later call.
 */
package ir.dorravo.internal.task

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object TaskScheduler_Provider : Provider<TaskScheduler> {
    private var instance: TaskScheduler? = null

    override fun get(): TaskScheduler {
        if (instance == null) {
            instance = TaskScheduler(Context_Provider.get())
        }
        return instance!!
    }
}
