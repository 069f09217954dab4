/*
 * Lazily builds one MetrixConfig from the shared instances of four other providers on the first
 * get, then returns that same object on every later call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider

object MetrixConfig_Provider : Provider<MetrixConfig> {
    private var instance: MetrixConfig? = null

    override fun get(): MetrixConfig {
        if (instance == null) {
            instance = MetrixConfig(
                NetworkCourier_Provider.get(),
                ApplicationInfoHelper_Provider.get(),
                MetrixMoshi_Provider.get(),
                MetrixStorage_Provider.get()
            )
        }
        // Non-null here, since the branch above assigns it whenever it was null.
        return instance!!
    }
}
