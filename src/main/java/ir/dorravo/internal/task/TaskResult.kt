package ir.dorravo.internal.task

import androidx.work.ListenableWorker
import java.util.concurrent.CountDownLatch

/**
 * The outcome a [MetrixTask] reports from its callbacks. Only the first report counts: a handler
 * that asks for a retry and then reports success leaves the task retried.
 */
class TaskResult {
    private val latch = CountDownLatch(1)

    @Volatile
    var result: ListenableWorker.Result? = null
        private set

    fun success() = report(ListenableWorker.Result.success())

    fun retry() = report(ListenableWorker.Result.retry())

    @Synchronized
    private fun report(taskResult: ListenableWorker.Result) {
        if (result == null) {
            result = taskResult
            latch.countDown()
        }
    }

    /** Blocks until a result is reported. */
    fun await(): ListenableWorker.Result {
        latch.await()
        return result!!
    }
}
