/*
 * On a successful parcel send, ignores the response value, passes the parcel's messages to
 * onParcelSent and marks the task successful.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.internal.task.TaskResult

internal class ParcelSendSuccess(private val postOffice: PostOffice, private val parcel: Parcel, private val result: TaskResult) :
    (Any) -> Unit {
    override fun invoke(response: Any) {
        postOffice.onParcelSent(parcel.messages)
        result.success()
    }
}
