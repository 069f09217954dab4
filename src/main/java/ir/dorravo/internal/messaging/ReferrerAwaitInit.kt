/*
 * On any send-priority event, waits for referrer data and then runs SdkEnabledScheduler; the
 * event's value is ignored.
 */
package ir.dorravo.internal.messaging

internal class ReferrerAwaitInit(private val postOffice: PostOffice) : (SendPriorityEvent) -> Unit {
    override fun invoke(event: SendPriorityEvent) {
        postOffice.coreLifecycle.waitForReferrerData { SdkEnabledScheduler(postOffice).invoke() }
    }
}
