/*
 * Wraps PackageManager lookups so one call works on every API level. From Android 13 (TIRAMISU)
 * the flag-object overloads are used, and earlier releases use the plain int overloads.
 * isPackageInstalledOnDevice builds on the package-info wrapper to decide whether a package is
 * present.
 */
package ir.dorravo.utils.common

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The int flags are widened to Long because the flag-object factories take a long.
        getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    } else {
        getPackageInfo(packageName, flags)
    }
}

fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(flags.toLong())
        )
    } else {
        getApplicationInfo(packageName, flags)
    }
}

fun PackageManager.queryIntentActivitiesCompat(intent: Intent, flags: Int): List<ResolveInfo> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        queryIntentActivities(
            intent,
            PackageManager.ResolveInfoFlags.of(flags.toLong())
        )
    } else {
        queryIntentActivities(intent, flags)
    }
}

fun PackageManager.isPackageInstalledOnDevice(packageName: String): Boolean {
    // A launch intent alone proves the package is installed, so package info is fetched only when
    // no launch intent exists, for example for packages without a launcher activity.
    return getLaunchIntentForPackage(packageName) != null ||
        try {
            getPackageInfoCompat(packageName, PackageManager.GET_ACTIVITIES)
            // Reaching this line means the lookup succeeded, so the package exists.
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
}
