/*
 * A form of the success handler that takes no response; it passes the parcel's messages to
 * onParcelSent, then reports success.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.internal.task.TaskResult

internal class ParcelSendCompletion(private val postOffice: PostOffice, private val parcel: Parcel, private val result: TaskResult) : () -> Unit {
    override fun invoke() {
        postOffice.onParcelSent(parcel.messages)
        result.success()
    }
}
