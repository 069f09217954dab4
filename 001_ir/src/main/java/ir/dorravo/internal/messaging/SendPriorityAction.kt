/*
 * Reads the stored send priority and, only if one is set, publishes it on the post office's relay
 * as a SendPriorityEvent.
 */
package ir.dorravo.internal.messaging

internal class SendPriorityAction(private val postOffice: PostOffice) : () -> Unit {
    override fun invoke() {
        val sendPriority = postOffice.priorityStore.sendPriority
        if (sendPriority != null) {
            postOffice.sendPriorityRelay.accept(SendPriorityEvent(sendPriority))
        }
    }
}
