/*
 * Fetches the advertising ID and the limit-ad-tracking flag once and caches them in
 * advertisingInfo. fetchAdvertisingInfo must run off the main thread because it blocks until the
 * service connects. It checks for the Play Store package, binds to the identifier service, waits
 * on GmsServiceConnection for the binder and queries it through AdvertisingIdBinder. Every failure
 * path still stores an empty AdvertisingInfo, so later calls return at once.
 */
package ir.dorravo.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.utils.common.AdvertisingInfo
import ir.dorravo.utils.common.getPackageInfoCompat

internal class AdvertisingInfoFetcher(private val context: Context) {
    var advertisingInfo: AdvertisingInfo? = null

    fun fetchAdvertisingInfo() {
        // check if we already fetched the adid
        // and stored in memory
        advertisingInfo?.let { return }
        // Blocking on the binder queue here would freeze the main thread, and the connection
        // callback is delivered on that same thread, so the binder could never arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("fetchAdvertisingId Cannot be called from the main thread")
        }
        // Running on google play related stuff
        // try to see whether we have the google play
        // app installed on the device
        val isPlayInstalled = try {
            context.packageManager.getPackageInfoCompat("com.android.vending", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            Mlog.warn("Utils", "google play is not installed, package 'com.android.vending' not found", e)
            false
        }

        if (!isPlayInstalled) {
            advertisingInfo = AdvertisingInfo()
            return
        }
        // bind to the service that provides the ADID
        // from google play services
        val advertisingIntent = Intent("com.google.android.gms.ads.identifier.service.START")
        advertisingIntent.setPackage("com.google.android.gms")
        // attach to the intent
        val serviceConnection = GmsServiceConnection()
        var fetchedInfo: AdvertisingInfo? = null
        try {
            if (context.bindService(advertisingIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                // take has no timeout and waits until onServiceConnected supplies the binder.
                val advertisingIdBinder = AdvertisingIdBinder(serviceConnection.binderQueue.take())
                val adId = advertisingIdBinder.getAdvertisingId()
                val isLimitTrackingEnabled = advertisingIdBinder.isLimitAdTrackingEnabled()
                fetchedInfo = AdvertisingInfo(adId, isLimitTrackingEnabled)
            }
        } catch (e: Exception) {
            Mlog.error("Utils", e)
        } finally {
            // Runs whether or not binding succeeded or a transaction threw, so the connection is
            // released on every path.
            context.unbindService(serviceConnection)
        }
        val info = fetchedInfo ?: AdvertisingInfo()
        advertisingInfo = AdvertisingInfo(
            info.advertisingId,
            info.isLimitAdTrackingEnabled
        )
    }
}
