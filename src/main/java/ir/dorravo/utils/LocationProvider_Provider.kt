/*
 * Creates one LocationProvider from the shared context on the first get call and hands back that
 * same instance afterwards.
 */
package ir.dorravo.utils

import device.network.LocationProvider
import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object LocationProvider_Provider : Provider<LocationProvider> {
    private lateinit var instance: LocationProvider

    override fun get(): LocationProvider {
        if (!::instance.isInitialized) {
            instance = LocationProvider(Context_Provider.get())
        }
        return instance
    }
}
