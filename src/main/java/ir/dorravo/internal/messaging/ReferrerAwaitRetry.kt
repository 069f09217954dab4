/*
 * Behaves like the other referrer-await handlers: it waits for referrer data, then runs
 * SdkEnabledScheduler, ignoring the event.
 */
package ir.dorravo.internal.messaging

internal class ReferrerAwaitRetry(private val postOffice: PostOffice) : (SendPriorityEvent) -> Unit {
    override fun invoke(event: SendPriorityEvent) {
        postOffice.coreLifecycle.waitForReferrerData { SdkEnabledScheduler(postOffice).invoke() }
    }
}
