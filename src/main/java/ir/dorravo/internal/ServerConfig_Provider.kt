/*
 * Hands out a single ServerConfig, built on the first get call from the instances of the
 * lifecycle, network courier and storage providers, and returns that same instance on later calls.
 */
package ir.dorravo.internal

import ir.dorravo.internal.network.NetworkCourier_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object ServerConfig_Provider : Provider<ServerConfig> {

    private lateinit var instance: ServerConfig

    override fun get(): ServerConfig =
        if (!::instance.isInitialized) {
            ServerConfig(
                MetrixGlobalLifecycle_Provider.get(),
                NetworkCourier_Provider.get(),
                MetrixStorage_Provider.get()
            )
                .also { instance = it }
        } else {
            instance
        }
}
