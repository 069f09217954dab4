/*
 * Lazily builds one NetworkCourier from the shared MetrixMoshi on the first get(), then returns
 * that same instance on every later call.
 */
package ir.dorravo.network

import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object NetworkCourier_Provider : Provider<NetworkCourier> {

    private var instance: NetworkCourier? = null

    override fun get(): NetworkCourier {
        if (instance == null) {
            instance =
                NetworkCourier(
                    moshi = MetrixMoshi_Provider.get()
                )
        }
        return instance!!
    }
}
