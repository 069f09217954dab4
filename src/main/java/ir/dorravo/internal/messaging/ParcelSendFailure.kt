/*
 * Handles a failed parcel send. It logs a warning with the parcel's message count and the error's
 * cause, then asks the task to retry. The messages are not passed to onParcelSent on this path.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.internal.Mlog
import ir.dorravo.internal.task.TaskResult

internal class ParcelSendFailure(private val postOffice: PostOffice, private val parcel: Parcel, private val result: TaskResult) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Mlog.warn(
            "Messaging",
            "Parcel sending failed, scheduling a retry",
            error,
            "Event Count" to parcel.messages.size,
            "Cause" to error.localizedMessage
        )
        result.retry()
    }
}
