/*
 * Builds the single UserIdProvider on the first get by pulling each of its nine dependencies from
 * its own provider, then keeps returning that instance.
 */
package ir.dorravo

import ir.dorravo.internal.CoreLifecycle_Provider
import ir.dorravo.internal.MetrixStorage_Provider
import ir.dorravo.internal.task.TaskScheduler_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.utils.AdvertisingInfoFetcher_Provider
import ir.dorravo.utils.DeviceInfoHelper_Provider
import ir.dorravo.utils.SimInfoHelper_Provider
import ir.dorravo.utils.common.DeviceIdHelper_Provider
import ir.dorravo.utils.oaid.OpenDeviceIdentifierClient_Provider

internal object UserIdProvider_Provider : Provider<UserIdProvider> {
    private lateinit var instance: UserIdProvider

    override fun get(): UserIdProvider {
        if (!::instance.isInitialized) {
            // The arguments follow the constructor's order: storage, lifecycle, scheduler and
            // network courier, then the five identifier sources; so the first get calls each of
            // these providers' get in this order.
            instance = UserIdProvider(
                MetrixStorage_Provider.get(),
                CoreLifecycle_Provider.get(),
                TaskScheduler_Provider.get(),
                NetworkCourier_Provider.get(),
                DeviceIdHelper_Provider.get(),
                AdvertisingInfoFetcher_Provider.get(),
                OpenDeviceIdentifierClient_Provider.get(),
                DeviceInfoHelper_Provider.get(),
                SimInfoHelper_Provider.get()
            )
        }
        return instance
    }
}
