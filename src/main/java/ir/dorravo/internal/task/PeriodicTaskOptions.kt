/*
 * Subclasses supply the settings of a repeating task, and TaskScheduler builds one periodic
 * WorkManager request from them.
 */
package ir.dorravo.internal.task

import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import ir.dorravo.utils.common.Time
import kotlin.reflect.KClass

/** How [TaskScheduler] schedules a task that repeats. */
abstract class PeriodicTaskOptions {
    abstract fun task(): KClass<out MetrixTask>

    abstract fun taskId(): String

    abstract fun networkType(): NetworkType

    abstract fun repeatInterval(): Time

    /**
     * The window at the end of each repeat interval in which WorkManager may run the task.
     */
    abstract fun flexibilityTime(): Time

    abstract fun existingWorkPolicy(): ExistingPeriodicWorkPolicy

    abstract fun backoffPolicy(): BackoffPolicy

    abstract fun backoffDelay(): Time

    /**
     * A negative value sets no cap, while zero makes every run fail.
     */
    abstract fun maxAttemptsCount(): Int
}
