/*
 * Lazily builds one shared AdvertisingInfoProvider wired to the instance from
 * PlayServiceAdId_Provider, so every get() returns the same object and its cached advertising
 * data.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.utils.PlayServiceAdId_Provider
import ir.dorravo.internal.utils.common.di.Provider

object AdvertisingInfoProvider_Provider : Provider<AdvertisingInfoProvider> {
    private var advertisingInfoProviderObj: AdvertisingInfoProvider? = null
    override fun get(): AdvertisingInfoProvider {
        if (advertisingInfoProviderObj == null) {
            advertisingInfoProviderObj = AdvertisingInfoProvider(
                PlayServiceAdId_Provider.get()
            )
        }
        // Non-null here, because the branch above assigns it.
        return advertisingInfoProviderObj!!
    }
}
