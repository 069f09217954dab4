/*
 * Returns the system connectivity service on each call, using the context held by
 * NetworkInfoHelper, or null when unavailable.
 */
package ir.dorravo.utils

import android.content.Context
import android.net.ConnectivityManager

internal class ConnectivityManagerGetter(private val contextHolder: NetworkInfoHelper) :
    () -> ConnectivityManager? {
    override fun invoke(): ConnectivityManager? =
        contextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
}
