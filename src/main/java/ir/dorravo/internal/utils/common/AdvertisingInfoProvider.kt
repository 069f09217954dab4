/*
 * Loads advertising data once from PlayServiceAdId and caches it, so advertisingInfo reads null
 * until loadAdvertisingInfo has been called.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.utils.PlayServiceAdId

class AdvertisingInfoProvider(
    private val playServiceAdId: PlayServiceAdId
) {
    var advertisingInfo: AdvertisingInfo? = null
        private set

    fun loadAdvertisingInfo() {
        // Later calls reuse the cached value without fetching again.
        if (advertisingInfo == null) {
            val result = playServiceAdId.fetchAdvertisingId()
            advertisingInfo = AdvertisingInfo(result.advertisingId, result.isLimitAdTrackingEnabled)
        }
    }
}
