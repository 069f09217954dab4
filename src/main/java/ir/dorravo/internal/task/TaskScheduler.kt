/*
 * Turns task options into WorkManager requests and enqueues them as unique work named by the task
 * id. The options' policy then decides what happens to work already queued under that id. Both
 * request kinds get the same network constraint, backoff criteria and attempt-cap input data, and
 * MetrixTask reads that data to stop retrying.
 */
package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import ir.dorravo.utils.WorkManagerHelper
import java.util.concurrent.TimeUnit

/**
 * Enqueues tasks as unique WorkManager work under their task id, with the options' policy.
 */
class TaskScheduler(private val context: Context) {

    fun scheduleTask(options: OneTimeTaskOptions) {
        val request = OneTimeWorkRequest.Builder(options.task().java)
            .setConstraints(constraints(options.networkType()))
            .setBackoffCriteria(options.backoffPolicy(), options.backoffDelay().toMillis(), TimeUnit.MILLISECONDS)
            .setInputData(inputData(options.maxAttemptsCount()))
            .build()
        WorkManagerHelper.getOrInitWorkManager(context)
            .enqueueUniqueWork(options.taskId(), options.existingWorkPolicy(), request)
    }

    fun scheduleTask(options: PeriodicTaskOptions) {
        // The interval and flex are passed in milliseconds, and WorkManager enforces its own
        // minimums on both.
        val request = PeriodicWorkRequest.Builder(
            options.task().java,
            options.repeatInterval().toMillis(), TimeUnit.MILLISECONDS,
            options.flexibilityTime().toMillis(), TimeUnit.MILLISECONDS
        )
            .setConstraints(constraints(options.networkType()))
            .setBackoffCriteria(options.backoffPolicy(), options.backoffDelay().toMillis(), TimeUnit.MILLISECONDS)
            .setInputData(inputData(options.maxAttemptsCount()))
            .build()
        WorkManagerHelper.getOrInitWorkManager(context)
            .enqueueUniquePeriodicWork(options.taskId(), options.existingWorkPolicy(), request)
    }

    private fun constraints(networkType: NetworkType) =
        Constraints.Builder().setRequiredNetworkType(networkType).build()

    /**
     * The value is stored under the key MetrixTask reads. For example, 3 lets runs with
     * runAttemptCount 0, 1 and 2 proceed and fails the fourth, while a negative value never stops
     * retries.
     */
    private fun inputData(maxAttemptsCount: Int) =
        Data.Builder().putInt(MetrixTask.DATA_MAX_ATTEMPTS_COUNT, maxAttemptsCount).build()
}
