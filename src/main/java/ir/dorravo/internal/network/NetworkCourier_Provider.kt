package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.TimeProvider_Provider
import ir.dorravo.internal.server.NetworkCourier
import ir.dorravo.internal.utils.common.di.Provider

/**
 * Hands out one lazily built courier for the SDK config and crash reports.
 */
internal object NetworkCourier_Provider : Provider<NetworkCourier> {
    private lateinit var instance: NetworkCourier

    override fun get(): NetworkCourier {
        if (!::instance.isInitialized) {
            instance = NetworkCourier(TimeProvider_Provider.get(), MetrixMoshi_Provider.get())
        }
        return instance
    }
}
