/*
 * Schedules the parcel sender task through the post office's task scheduler only when the Metrix
 * config has the SDK enabled; otherwise it does nothing.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.sdkEnabled
import ir.dorravo.tasks.ParcelSenderTaskOptions

internal class SdkEnabledScheduler(private val postOffice: PostOffice) : () -> Unit {
    override fun invoke() {
        if (postOffice.metrixConfig.sdkEnabled) {
            postOffice.taskScheduler.scheduleTask(ParcelSenderTaskOptions.INSTANCE)
        }
    }
}
