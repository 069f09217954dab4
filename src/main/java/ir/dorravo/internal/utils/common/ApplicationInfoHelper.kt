/*
 * Reads the host app's version and SDK values from the package manager, asking it again on each
 * call. Each getter goes through one of two private lookups that turn a missing package into null.
 * Android version checks pick the field the running platform provides.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import ir.dorravo.utils.common.getApplicationInfoCompat
import ir.dorravo.utils.common.getPackageInfoCompat

/**
 * Reads the host application's package and manifest data; each value is null when the package
 * manager cannot supply it.
 */
class ApplicationInfoHelper(private val context: Context) {

    private fun packageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfoCompat(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    private fun applicationInfo(flags: Int = 0): ApplicationInfo? = try {
        context.packageManager.getApplicationInfoCompat(context.packageName, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getApplicationVersion(): String? = packageInfo()?.versionName

    /**
     * From Android P the long version code is used, which includes the major part. Earlier
     * releases widen the int code instead.
     */
    fun getApplicationVersionCode(): Long? = packageInfo()?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode
        else @Suppress("DEPRECATION") it.versionCode.toLong()
    }

    fun getApplicationTargetSDKVersion(): Int? = applicationInfo()?.targetSdkVersion

    /**
     * ApplicationInfo has minSdkVersion only from Android N, so earlier releases give null.
     */
    fun getApplicationMinSDKVersion(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) applicationInfo()?.minSdkVersion else null

    /**
     * The meta-data declared under the application tag of the manifest.
     */
    fun getManifestMetaData(): Bundle? = applicationInfo(PackageManager.GET_META_DATA)?.metaData
}
