/*
 * Holds a reverse-geocoded address as nullable text fields plus coordinates, and flattens it into
 * a string-keyed map for serialization such as writeMap, which skips the null entries.
 */
package device.network

data class LocationAddressInfo(
    val featureName: String? = null,
    val adminArea: String? = null,
    val subAdminArea: String? = null,
    val locality: String? = null,
    val subLocality: String? = null,
    val thoroughfare: String? = null,
    val subThoroughfare: String? = null,
    val premises: String? = null,
    val postalCode: String? = null,
    val countryCode: String? = null,
    val countryName: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
) {
    /**
     * Every field appears as a key even when null; coordinates use the short keys "lat" and "lon"
     * and stay 0.0 when not set.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "featureName" to featureName,
            "adminArea" to adminArea,
            "subAdminArea" to subAdminArea,
            "locality" to locality,
            "subLocality" to subLocality,
            "thoroughfare" to thoroughfare,
            "subThoroughfare" to subThoroughfare,
            "premises" to premises,
            "postalCode" to postalCode,
            "countryCode" to countryCode,
            "countryName" to countryName,
            "lat" to latitude,
            "lon" to longitude,
        )
    }
}
