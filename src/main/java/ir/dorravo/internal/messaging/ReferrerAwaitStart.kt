/*
 * Ignores the event's value, waits for referrer data, then runs SdkEnabledScheduler, which
 * schedules parcel sending if the SDK is enabled.
 */
package ir.dorravo.internal.messaging

internal class ReferrerAwaitStart(private val postOffice: PostOffice) : (SendPriorityEvent) -> Unit {
    override fun invoke(event: SendPriorityEvent) {
        postOffice.coreLifecycle.waitForReferrerData { SdkEnabledScheduler(postOffice).invoke() }
    }
}
