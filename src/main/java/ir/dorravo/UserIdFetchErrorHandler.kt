/*
 * Handles a failed user id fetch by logging the error and asking the task to retry; it never
 * reports success.
 */
package ir.dorravo

import ir.dorravo.internal.Mlog
import ir.dorravo.internal.task.TaskResult

/**
 * @suppress
 *
 * For internal use only.
 */
class UserIdFetchErrorHandler(val result: TaskResult) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Mlog.error("User", "Error trying to fetch user id. Scheduling a retry", throwable)
        result.retry()
    }
}
