/*
 * Creates a single ConnectionInfoProvider from the shared context the first time get runs and
 * returns it on every later call.
 */
package ir.dorravo.utils

import device.network.ConnectionInfoProvider
import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object ConnectionInfoProvider_Provider : Provider<ConnectionInfoProvider> {
    private lateinit var instance: ConnectionInfoProvider

    override fun get(): ConnectionInfoProvider {
        if (!::instance.isInitialized) {
            instance = ConnectionInfoProvider(Context_Provider.get())
        }
        return instance
    }
}
