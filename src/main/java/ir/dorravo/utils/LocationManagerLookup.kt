/*
 * Looks up the LocationManager through the LocationRetriever's context each time it is invoked.
 */
package ir.dorravo.utils

import android.content.Context
import android.location.LocationManager

internal class LocationManagerLookup(val geoUtils: LocationRetriever) : () -> LocationManager? {
    override operator fun invoke() = geoUtils.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
}
