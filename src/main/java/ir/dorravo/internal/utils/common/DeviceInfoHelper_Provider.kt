/*
 * Lazily creates one DeviceInfoHelper from the context given by Context_Provider on the first
 * get(), and later calls return that cached instance.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object DeviceInfoHelper_Provider : Provider<DeviceInfoHelper> {
    private var deviceInfoHelperObj: DeviceInfoHelper? = null
    override fun get(): DeviceInfoHelper {
        if (deviceInfoHelperObj == null) {
            deviceInfoHelperObj = DeviceInfoHelper(
                Context_Provider.get()
            )
        }
        // Assigned by the branch above, so never null here.
        return deviceInfoHelperObj!!
    }
}
