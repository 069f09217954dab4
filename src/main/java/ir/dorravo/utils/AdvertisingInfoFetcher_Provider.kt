/*
 * Lazily builds one AdvertisingInfoFetcher from the shared context on the first get call and
 * returns that same instance on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object AdvertisingInfoFetcher_Provider : Provider<AdvertisingInfoFetcher> {
    private lateinit var instance: AdvertisingInfoFetcher

    override fun get(): AdvertisingInfoFetcher {
        if (!::instance.isInitialized) {
            instance = AdvertisingInfoFetcher(Context_Provider.get())
        }
        return instance
    }
}
