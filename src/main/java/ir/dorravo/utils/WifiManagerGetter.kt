/*
 * Fetches the Wi-Fi service from the application context on each call and yields null if it is
 * absent.
 */
package ir.dorravo.utils

import android.content.Context
import android.net.wifi.WifiManager

internal class WifiManagerGetter(private val contextHolder: NetworkInfoHelper) :
    () -> WifiManager? {
    override fun invoke(): WifiManager? =
        contextHolder.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

}
