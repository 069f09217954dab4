/*
 * Stands in for what a device with Google Play and an OAID provider hosts: installs the Play Store,
 * Play services and OAID provider packages in Robolectric's package manager and answers the two
 * service bindings the SDK makes (advertising id, OAID) with the stand-in binders of this package.
 */
package hostdevice

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

object DeviceServices {
    const val PLAY_STORE_PACKAGE = "com.android.vending"
    const val PLAY_SERVICES_PACKAGE = "com.google.android.gms"
    const val AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START"
    const val OAID_PACKAGE = "com.huawei.hwid"
    const val OAID_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE"

    /**
     * Binds answer at once, on the thread that calls bindService: the SDK waits for the binder on
     * a worker thread, and Robolectric would otherwise deliver onServiceConnected only when the
     * main looper is idled.
     */
    fun register(app: Application, adId: String, oaid: String) {
        val packageManager = shadowOf(app.packageManager)
        listOf(PLAY_STORE_PACKAGE, PLAY_SERVICES_PACKAGE, OAID_PACKAGE).forEach { name ->
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        val shadowApp = shadowOf(app)
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
            Intent(AD_ID_ACTION).setPackage(PLAY_SERVICES_PACKAGE),
            ComponentName(PLAY_SERVICES_PACKAGE, AdvertisingIdService::class.java.name),
            AdvertisingIdService(adId)
        )
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
            Intent(OAID_ACTION).setPackage(OAID_PACKAGE),
            ComponentName(OAID_PACKAGE, OaidService::class.java.name),
            OaidService(oaid)
        )
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true)
    }
}
