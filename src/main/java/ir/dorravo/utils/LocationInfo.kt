/*
 * Coordinates of the chosen location plus an optional geocoded address.
 */
package ir.dorravo.utils

internal data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?
)
