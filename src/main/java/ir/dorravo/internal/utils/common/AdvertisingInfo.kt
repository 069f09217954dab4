/*
 * Advertising ID and ad-tracking limit flag, each null when unknown.
 */
package ir.dorravo.internal.utils.common

data class AdvertisingInfo(
    val advertisingId: String? = null,
    val isLimitAdTrackingEnabled: Boolean? = null
)
