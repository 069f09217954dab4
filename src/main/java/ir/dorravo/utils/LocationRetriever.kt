/*
 * Returns the freshest last-known location across all enabled providers, with a reverse-geocoded
 * address, or null when no location permission is held or no provider has a fix. The location
 * manager is looked up once, lazily, and reused. The address lookup runs only after a location is
 * found. If the lookup fails, the result still carries the coordinates, with a null address.
 */
package ir.dorravo.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import ir.dorravo.internal.Mlog
import java.util.Locale
import kotlin.Lazy

internal class LocationRetriever(
    val context: Context
) {
    /**
     * The as? cast turns a missing service into null, which every later use handles with safe
     * calls.
     */
    private val locationManager: Lazy<LocationManager?> = lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager?
    }

    @SuppressLint("MissingPermission")
    fun fetchLocation(): LocationInfo? {
        // Either coarse or fine permission is enough. Only when both are denied does the method
        // return null, before the location manager is touched.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }

        // get all providers
        val providers = locationManager?.value?.getProviders(true)

        // pick result from last known location of all providers
        var location: Location? = null
        // Example: a fix with time 1000 and a later one with time 2000 keeps the second, since the
        // newer time wins; on equal times the one seen first stays.
        providers?.forEach {
            val loc = locationManager?.value?.getLastKnownLocation(it)
            if (loc != null) {
                Mlog.debug(
                    "Utils",
                    "retrieved last known location",
                    "Provider" to it,
                    "location" to "${loc.latitude}, ${loc.longitude}"
                )
                // pick last value of all providers by comparing timestamp
                if (location == null || loc.time > location!!.time) {
                    location = loc
                }
            }
        }

        val address = if (location == null) null else {
            val geocoder = Geocoder(context, Locale.getDefault())

            // retrieve location address information. Just pick the first address.
            var addresses: List<Address>? = emptyList()

            try {
                // Asks for at most one address. Any exception, including one from a null result,
                // is logged and leaves the list empty.
                addresses = geocoder.getFromLocation(location!!.latitude, location!!.longitude, 1)!!
            } catch (e: Exception) {
                // catch any problem and log it
                Mlog.error(
                    "Utils",
                    "Error trying to get location addresses",
                    "message" to e.localizedMessage
                )
            }

            // Only the first address is used. An empty list gives a null address, not a null
            // result.
            if (addresses.isNullOrEmpty()) null else with(addresses[0]) {
                LocationAddressInfo(
                    featureName = featureName,
                    adminArea = adminArea,
                    subAdminArea = subAdminArea,
                    locality = locality,
                    subLocality = subLocality,
                    thoroughfare = thoroughfare,
                    subThoroughfare = subThoroughfare,
                    premises = premises,
                    postalCode = postalCode,
                    countryCode = countryCode,
                    countryName = countryName,
                    latitude = latitude,
                    longitude = longitude,
                )
            }
        }
        if (location == null) return null
        return LocationInfo(location!!.latitude, location!!.longitude, address)
    }
}
