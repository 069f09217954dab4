/*
 * Configures the periodic config fetch, which runs ConfigFetchTask only on a connected network at
 * the caller-given interval with a five-hour flex window.
 */
package ir.dorravo.tasks

import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType

import ir.dorravo.internal.task.PeriodicTaskOptions
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.hours
import ir.dorravo.utils.common.seconds

internal class ConfigFetchTaskOptions(private val interval: Time) : PeriodicTaskOptions() {
    override fun networkType() = NetworkType.CONNECTED

    override fun task() = ConfigFetchTask::class

    override fun taskId() = "metrix_config_fetch_task"

    override fun repeatInterval(): Time = interval

    override fun flexibilityTime() = 5L.hours()

    /**
     * KEEP leaves an already scheduled job with this id in place, so a new interval applies only
     * once that job is gone.
     */
    override fun existingWorkPolicy() = ExistingPeriodicWorkPolicy.KEEP

    override fun backoffPolicy() = BackoffPolicy.EXPONENTIAL

    /**
     * Failed runs are retried after a 30-second delay that grows exponentially, with
     * maxAttemptsCount set to 5.
     */
    override fun backoffDelay() = 30L.seconds()

    override fun maxAttemptsCount() = 5
}
