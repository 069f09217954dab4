/*
 * Carries a SendPriority value through the post office's send-priority relay.
 */
package ir.dorravo.internal.messaging

internal class SendPriorityEvent(val sendPriority: SendPriority)
