/*
 * Lazily builds one DeviceInfoHelper from the shared context and the shared CommonDeviceInfoHelper
 * on the first get call, then returns that cached instance on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider as CommonDeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object DeviceInfoHelper_Provider : Provider<DeviceInfoHelper> {
    private lateinit var instance: DeviceInfoHelper

    override fun get(): DeviceInfoHelper {
        if (!::instance.isInitialized) {
            instance = DeviceInfoHelper(
                Context_Provider.get(),
                CommonDeviceInfoHelper_Provider.get()
            )
        }
        return instance
    }
}
