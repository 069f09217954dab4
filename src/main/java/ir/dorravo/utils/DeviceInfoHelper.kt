/*
 * Collects device identifiers and display details. The IMEI and the Wi-Fi MAC address are each
 * guarded by a permission check and return null on any failure. The screen summary combines
 * configuration bits with values from CommonDeviceInfoHelper, and the build strings are returned
 * lowercased. System services are fetched lazily, at most once per instance.
 */
package ir.dorravo.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import device.network.ScreenInfo
import ir.dorravo.internal.utils.common.DeviceInfoHelper as CommonDeviceInfoHelper
import ir.dorravo.internal.utils.common.toLowerCase
import java.net.NetworkInterface

@Suppress("DEPRECATION")
internal class DeviceInfoHelper(
    private val context: Context,
    private val commonDeviceInfoHelper: CommonDeviceInfoHelper
) {
    private val telephonyManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    private val wifiManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    fun getImei(): String? {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return null
        return try {
            // API 26 and later read imei, while older versions fall back to deviceId; a null from
            // either makes the method return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManagerLazy.value?.imei ?: return null
            } else {
                telephonyManagerLazy.value?.deviceId ?: return null
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun getWifiMacAddress(): String? {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) return null
        return try {
            // From API 23 the address is read from the wlan0 network interface rather than from
            // WifiManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // each byte is formatted with a trailing colon, the last one is dropped
                NetworkInterface.getNetworkInterfaces().toList().firstOrNull {
                    // Only the first interface named wlan0, in any case, is used; with none, or
                    // with no hardware address, the result is null. For example, bytes 0x0A and
                    // 0xFF join to 0A:FF:, and dropping the final colon gives 0A:FF.
                    it.name.equals("wlan0", ignoreCase = true)
                }?.hardwareAddress?.joinToString(
                    separator = "",
                    transform = ByteHexFormatter
                )?.takeIf { it.isNotEmpty() }?.dropLast(1)
            } else {
                // The WifiManager address may be null, and it goes through the common toLowerCase
                // helper, which accepts a nullable receiver.
                wifiManagerLazy.value?.connectionInfo?.macAddress.toLowerCase()
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun getScreenInfo(): ScreenInfo {
        val screenDimensions = commonDeviceInfoHelper.getScreenSize()
        // The size bits map to 1 small, 2 normal, 3 large and 4 xlarge; an undefined or any other
        // value gives null.
        val screenSize = when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> 1
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> 2
            Configuration.SCREENLAYOUT_SIZE_LARGE -> 3
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> 4
            else -> null
        }
        val screenWidth = screenDimensions.x
        val screenHeight = screenDimensions.y
        val density = commonDeviceInfoHelper.getScreenDensity()
        val screenOrientation = commonDeviceInfoHelper.getScreenOrientation()
        // The long bits give "long" or "normal", or null when undefined.
        val screenLayout = when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK) {
            Configuration.SCREENLAYOUT_LONG_YES -> "long"
            Configuration.SCREENLAYOUT_LONG_NO -> "normal"
            else -> null
        }

        return ScreenInfo(
            screenSize,
            screenWidth,
            screenHeight,
            density,
            screenOrientation,
            screenLayout
        )
    }

    companion object {
        fun getBuildDisplay(): String? {
            // Build.DISPLAY and Build.BOOTLOADER go through the same nullable toLowerCase helper
            // as the MAC address.
            return Build.DISPLAY.toLowerCase()
        }

        fun getBuildBootloader(): String? {
            return Build.BOOTLOADER.toLowerCase()
        }
    }
}
