/*
 * Looks up the telephony service through the application context on each call and returns null if
 * it is absent.
 */
package ir.dorravo.utils

import android.content.Context
import android.telephony.TelephonyManager

internal class TelephonyManagerGetter(private val contextHolder: NetworkInfoHelper) :
    () -> TelephonyManager? {
    override fun invoke(): TelephonyManager? =
        (contextHolder.context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)

}
