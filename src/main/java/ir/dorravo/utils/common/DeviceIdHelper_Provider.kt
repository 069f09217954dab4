/*
 * Builds one DeviceIdHelper from the shared context on the first get, found through the lateinit
 * check, and returns that instance on later calls.
 */
package ir.dorravo.utils.common

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object DeviceIdHelper_Provider : Provider<DeviceIdHelper> {
    private lateinit var instance: DeviceIdHelper

    override fun get(): DeviceIdHelper {
        if (!::instance.isInitialized) {
            instance = DeviceIdHelper(Context_Provider.get())
        }
        return instance
    }
}
