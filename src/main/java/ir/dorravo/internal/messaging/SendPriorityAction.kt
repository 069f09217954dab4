/*
 * Reads the pending messages' send priority and, only if there is one, publishes it on the post
 * office's relay as a send request.
 */
package ir.dorravo.internal.messaging

internal class SendPriorityAction(private val postOffice: PostOffice) : () -> Unit {
    override fun invoke() {
        val sendPriority = postOffice.messageStore.pendingSendPriority()
        if (sendPriority != null) {
            postOffice.sendRelay.accept(PostOffice.SendRequest(sendPriority))
        }
    }
}
