/*
 * Fetches the advertising id and limit-ad-tracking flag by binding to the Play services
 * advertising id service. It checks that the store package is installed, binds with an
 * AdIdConnection, waits for its binder, reads both values through AdIdInterface and unbinds in
 * finally; a missing package or any exception yields an empty AdvertisingInfo.
 */
package ir.dorravo.internal.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.utils.common.AdvertisingInfo

/**
 * Responsible to fetch Google Play Store Services advertising id info.
 */
class PlayServiceAdId(
    private val context: Context,
) {
    companion object {
        private const val GP_PACKAGE = "com.android.vending"
        private const val GMS_PACKAGE = "com.google.android.gms"
        private const val GMS_ACTION = "com.google.android.gms.ads.identifier.service.START"
    }

    fun fetchAdvertisingId(): AdvertisingInfo {
        // Refused on the main thread because reading the binder blocks until the service connects.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("fetchAdvertisingId Cannot be called from the main thread")
        }
        try {
            context.packageManager
                .getPackageInfo(GP_PACKAGE, 0)
        } catch (ex: PackageManager.NameNotFoundException) {
            Mlog.warn("Utils","google play is not installed, package '$GP_PACKAGE' not found",ex)
            return AdvertisingInfo()
        }
        val serviceIntent =
            Intent(GMS_ACTION)
                .setPackage(GMS_PACKAGE)
        val serviceConnection =
            AdIdConnection()
        try {
            if (context.bindService(
                    serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
            ) {
                // Blocks here until onServiceConnected delivers the binder.
                val adIdInterface = AdIdInterface(serviceConnection.binder)
                val id = adIdInterface.getAdId()
                val isLAT = adIdInterface.isLimitAdTrackingEnabled
                return AdvertisingInfo(id, isLAT)
            }
        } catch (exception : Exception) {
            Mlog.error("Utils",exception)
        } finally {
            // Runs after the return inside try as well, so the binding is released on success and
            // on error.
            context.unbindService(serviceConnection)
        }
        return AdvertisingInfo()
    }
}
