/*
 * Holds the fields copied from the first geocoded Android Address; text parts may be null,
 * coordinates are always set.
 */
package ir.dorravo.utils

internal data class LocationAddressInfo(
    val featureName: String?,
    val adminArea: String?,
    val subAdminArea: String?,
    val locality: String?,
    val subLocality: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val premises: String?,
    val postalCode: String?,
    val countryCode: String?,
    val countryName: String?,
    val latitude: Double,
    val longitude: Double
)
