/*
 * Reads SIM details for the device: an IMSI looked up by reflection through the hidden system
 * properties API, and a read from the subscription service. Both methods swallow every failure, so
 * callers get null or nothing rather than an exception.
 */
package ir.dorravo.utils

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * Helper class to get SIM card information from the device.
 */
internal class SimInfoHelper(private val context: Context) {
    /**
     * Resolved on first access only; the safe cast leaves null if the service is not a
     * TelephonyManager.
     */
    private val telephonyManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    fun getImsi(): String? {
        return try {
            val classLoader = context.classLoader
            val systemProperties = classLoader.loadClass("android.os.SystemProperties")
            val telephonyProperties =
                classLoader.loadClass("android.telephony.TelephonyProperties")
            //Parameters Types
            val paramTypes: Array<Class<*>?> = arrayOfNulls(1)
            paramTypes[0] = String::class.java
            // Resolves the static get(String) method, so the call below passes the property name
            // read from PROPERTY_IMSI and receives that property's value as a String.
            val get = systemProperties.getMethod("get", *paramTypes)
            //Parameters
            val params = arrayOfNulls<Any>(1)
            val propertiesValue = telephonyProperties.getDeclaredField("PROPERTY_IMSI")
            params[0] = propertiesValue.get(null) as String
            get.invoke(systemProperties, *params) as String
        } catch (e: Throwable) {
            null
        }
    }

    // Reads the maximum active subscription count; the value is not used
    fun probeSubscriptions() {
        try {
            // activeSubscriptionInfoCountMax exists only from API 22, so older devices skip the
            // read entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                sm.activeSubscriptionInfoCountMax
            }
        } catch (e: Exception) {
        }
    }
}
