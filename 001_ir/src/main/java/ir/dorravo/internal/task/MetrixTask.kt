package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.cpuExecutor
import java.util.concurrent.atomic.AtomicReference

/**
 * A WorkManager worker that runs [perform] and waits for the result it reports. The network
 * callbacks that report it arrive on the SDK cpu thread, so the wait never happens on that thread.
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
            if (Thread.currentThread() == cpuThread.get()) {
                // Waiting here would block the callbacks' own thread
                result.result ?: Result.retry()
            } else {
                result.await()
            }
        } catch (e: Exception) {
            Mlog.error("Task", "Task $name failed", e)
            Result.failure()
        }
    }

    companion object {
        const val DATA_MAX_ATTEMPTS_COUNT = "max_attempts_count"

        private val cpuThread = AtomicReference<Thread>()

        init {
            cpuExecutor { cpuThread.set(Thread.currentThread()) }
        }
    }
}
