package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build

import ir.dorravo.internal.utils.readField

import java.io.File

/**
 * Stores useful information of the device, or offers a syntax
 * to process them in a better way.
 */
class DeviceInfoHelper(private val context: Context) {
    fun getDeviceModel() = Build.MODEL.toLowerCase()

    fun getOSVersion() = Build.VERSION.RELEASE.toLowerCase()

    fun getOSVersionCode() = Build.VERSION.SDK_INT

    fun getDeviceBrand() = Build.BRAND.toLowerCase()

    fun getDeviceManufacturer() = Build.MANUFACTURER.toLowerCase()

    //reading CPU_ABI field from android.os.Build class, returns null if reflectively failed
    private fun getCpuAbiFromBuild(): String? =
        try {
            readField("android.os.Build", "CPU_ABI") as String
        } catch (th: Throwable) {
            null
        }


    //reading SUPPORTED_ABIS field from android.os.Build class
    //checks returned array for emptiness
    //falls back to CPU_ABI field if array is null, empty or unreadable
    fun getCpuAbiFromSupportedAbis(): String? {
        // Reflective read, so a missing field or a wrong type becomes null instead of throwing.
        val supportedAbis = try {
            readField(
                "android.os.Build",
                "SUPPORTED_ABIS"
            ) as Array<String?>
        } catch (th: Throwable) {
            null
        }
        // Uses the first supported ABI; if the array is null or empty, falls back to the CPU_ABI
        // field, and null if that fails too.
        return if (supportedAbis.isNullOrEmpty())
            getCpuAbiFromBuild().toLowerCase()
        else
            supportedAbis[0].toLowerCase()
    }

    /**
     * Checks whether the user's device contains certain fields that are indicative of
     * rooting, and returns boolean value according to existence of root tags.
     */
    fun isRooted(): Boolean {
        val tags = Build.TAGS
        // A build signed with test keys counts as rooted without checking any files.
        if (tags != null && tags.contains("test-keys"))
            return true
        val paths = arrayOf(
            "/data/local/bin/su",
            "/data/local/su",
            "/data/local/xbin/su",
            "/sbin/su",
            "/su/bin",
            "/su/bin/su",
            "/system/app/SuperSU",
            "/system/app/SuperSU.apk",
            "/system/app/Superuser",
            "/system/app/Superuser.apk",
            "/system/bin/failsafe/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/xbin/daemonsu",
            "/system/xbin/su"
        )
        // Any single path that exists counts as rooted; a path whose check throws is skipped, not
        // counted.
        for (path in paths) {
            try {
                if (File(path).exists()) {
                    return true
                }
            } catch (ignored: Exception) {
            }
        }
        return false
    }

    fun getScreenSize(): Point {
        val screenSize = Point()
        val metrics = context.resources.displayMetrics
        // Pixel width and height of the current display, so the values swap when the orientation
        // changes.
        screenSize.set(metrics.widthPixels, metrics.heightPixels)
        return screenSize
    }

    fun getScreenDensity() = try {
        context.resources.displayMetrics.densityDpi
    } catch (th: Throwable) {
        null
    }

    fun getScreenOrientation(): String? {
        // Returns null when the configuration can't be read; any value other than portrait or
        // landscape maps to "unknown".
        val orientation = try {
            context.resources.configuration.orientation
        } catch (th: Throwable) {
            return null
        }
        return when {
            orientation == Configuration.ORIENTATION_PORTRAIT -> {
                "portrait"
            }
            orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                "landscape"
            }
            else -> {
                "unknown"
            }
        }
    }
}
