package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.internal.Mlog

/**
 * A WorkManager worker that runs [perform] and waits for the result it reports. The network
 * callbacks that report it arrive on the SDK cpu thread; WorkManager runs the worker on a thread of
 * its own, so the wait never blocks them.
 */
abstract class MetrixTask(
    private val name: String,
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    abstract fun perform(result: TaskResult)

    override fun doWork(): Result {
        val maxAttempts = inputData.getInt(DATA_MAX_ATTEMPTS_COUNT, -1)
        if (maxAttempts in 0..runAttemptCount) {
            Mlog.warn("Task", "Task $name failed: maximum attempts reached", "Attempts" to runAttemptCount)
            return Result.failure()
        }
        val result = TaskResult()
        return try {
            perform(result)
            result.await()
        } catch (e: Exception) {
            Mlog.error("Task", "Task $name failed", e)
            Result.failure()
        }
    }

    companion object {
        const val DATA_MAX_ATTEMPTS_COUNT = "max_attempts_count"
    }
}
