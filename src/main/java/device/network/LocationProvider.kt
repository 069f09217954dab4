/*
 * Finds the most recent last-known fix among the enabled location providers and enriches it with
 * one reverse-geocoded address. The lazily created location manager is used for the provider scan.
 * The fetch checks permission, folds over the providers, geocodes, then assembles the result. It
 * returns null when no fix is found, and a LocationInfo with a null address when geocoding yields
 * nothing.
 */
package device.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import ir.dorravo.internal.Mlog
import java.util.Locale

class LocationProvider(val context: Context) {
    /**
     * Resolved on first access; if the system returns no location service, fetchLocationInfo finds
     * no fix.
     */
    val locationManager: LocationManager? by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    @SuppressLint("MissingPermission")
    fun fetchLocationInfo(): LocationInfo? {
        // First let's collect as much as location info we can get
        var location: Location? = null
        // Either coarse or fine permission suffices; with neither, location stays null and the
        // method returns null.
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionChecker.hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // Keeps the fix with the latest timestamp: a GPS fix at time 1000 and a network fix at
            // 2000 yield the network fix, while equal times keep the earlier provider's fix.
            location = locationManager?.getProviders(true)?.fold(null) { bestLocation: Location?, provider ->
                locationManager?.getLastKnownLocation(provider)?.let { currLocation: Location ->
                    Mlog.debug(
                        "Utils",
                        "retrieved last known location",
                        "Provider" to provider,
                        "location" to "${currLocation.latitude}, ${currLocation.longitude}",
                    )
                    if (bestLocation == null || currLocation.time > bestLocation.time) {
                        currLocation
                    } else {
                        bestLocation
                    }
                } ?: bestLocation
            }
        }
        // Looks like there are no location info available
        if (location == null) {
            return null
        }

        // Now that we have location, let's try to find other details like translated address, country and such
        val geocoder = Geocoder(context, Locale.getDefault())
        val addresses: List<Address> = try {
            // Asks for at most one address; a null result throws at the !! and is caught below
            // like any other geocoder failure.
            geocoder.getFromLocation(location.latitude, location.longitude, 1)!!
        } catch (e: Exception) {
            Mlog.error(
                "Utils",
                "Error trying to get location addresses",
                "message" to e.localizedMessage,
            )
            emptyList()
        }

        var addressInfo: LocationAddressInfo? = null
        if (addresses.isNotEmpty()) {
            // These address coordinates come from the geocoder result and can differ from the fix
            // coordinates returned in LocationInfo.
            addressInfo = addresses[0].let {
                LocationAddressInfo(
                    featureName = it.featureName,
                    adminArea = it.adminArea,
                    subAdminArea = it.subAdminArea,
                    locality = it.locality,
                    subLocality = it.subLocality,
                    thoroughfare = it.thoroughfare,
                    subThoroughfare = it.subThoroughfare,
                    premises = it.premises,
                    postalCode = it.postalCode,
                    countryCode = it.countryCode,
                    countryName = it.countryName,
                    latitude = it.latitude,
                    longitude = it.longitude,
                )
            }
        }
        return LocationInfo(
            latitude = location.latitude,
            longitude = location.longitude,
            addressInfo = addressInfo
        )
    }
}
