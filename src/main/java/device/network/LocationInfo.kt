/*
 * Pairs a device fix's coordinates with an optional geocoded address.
 */
package device.network

data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?,
)
