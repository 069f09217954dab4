/*
 * Subclasses supply the settings of a task that runs once. TaskScheduler reads all of them to
 * build its request and passes the attempt cap to MetrixTask as input data.
 */
package ir.dorravo.internal.task

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import ir.dorravo.utils.common.Time
import kotlin.reflect.KClass

/** How [TaskScheduler] schedules a task that runs once. */
abstract class OneTimeTaskOptions {
    abstract fun task(): KClass<out MetrixTask>

    abstract fun taskId(): String

    abstract fun networkType(): NetworkType

    abstract fun existingWorkPolicy(): ExistingWorkPolicy

    abstract fun backoffPolicy(): BackoffPolicy

    abstract fun backoffDelay(): Time

    abstract fun maxAttemptsCount(): Int
}
