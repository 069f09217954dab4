/*
 * The host's part of the start, played under Robolectric: what an app and its device give the SDK
 * (manifest meta-data, Play Store, the ad-id and OAID services, a Wi-Fi network, a last known
 * location, WorkManager) and what Android does (creating the Initializer provider). The example and
 * the tests use it; it is not part of the SDK.
 */
package hostapp

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.StubBackend
import hostdevice.DeviceServices
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.init.Initializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object HostApp {
    const val APP_ID = "hostappid"
    const val API_KEY = "host-api-key"
    const val AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d"
    const val OAID = "a7f3c2d1-oaid-4e5f"
    const val WIFI_BSSID = "02:00:00:aa:bb:cc"
    const val ANDROID_ID = "9774d56d682e549c"

    private var backend: StubBackend? = null
    private val workerRuns = AtomicInteger()
    private val originalHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /** Plays the app and its device; a null appId or apiKey is left out of the manifest meta-data. */
    fun install(appId: String? = APP_ID, apiKey: String? = API_KEY): Application {
        reset()
        val app = RuntimeEnvironment.getApplication()
        val metaData = Bundle().apply {
            appId?.let { putString("ir.dorravo.APP_ID", it) }
            apiKey?.let { putString("ir.dorravo.API_KEY", it) }
        }
        app.applicationInfo.metaData = metaData
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            applicationInfo!!.metaData = metaData
            versionName = "2.4.1"
            longVersionCode = 241
        }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
        )
        DeviceServices.register(app, AD_ID, OAID)

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifiInfo: WifiInfo = ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID(WIFI_BSSID) }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).setTransportInfo(wifiInfo)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.6997
            longitude = 51.3380
            time = System.currentTimeMillis()
        })
        val telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setNetworkOperator("43211")

        val counting = object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
                workerRuns.incrementAndGet()
                return null // WorkManager then builds the worker itself
            }
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(counting).setMinimumLoggingLevel(android.util.Log.INFO).build()
        )
        return app
    }

    /** The stub backend, started once, with `dorravo.server` pointing the SDK's clients at it. */
    fun backend(): StubBackend = backend ?: StubBackend(APP_ID, API_KEY).also {
        it.start()
        System.setProperty("dorravo.server", it.baseUrl)
        backend = it
    }

    /** Does what Android does with the manifest's provider, then waits for the post-initialization. */
    fun startSdk(): Initializer {
        val provider = Robolectric.buildContentProvider(Initializer::class.java).create().get()
        idle()
        return provider
    }

    /**
     * Runs the work enqueued under [uniqueWorkName] once, as WorkManager would when its delays and
     * constraints are met, on a thread of its own while this thread serves the main looper.
     */
    fun runWork(uniqueWorkName: String): List<WorkInfo> {
        val app = RuntimeEnvironment.getApplication()
        val workManager = WorkManager.getInstance(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val ids = workManager.getWorkInfosForUniqueWork(uniqueWorkName).get().filter { !it.state.isFinished }.map { it.id }
        val steps: List<(UUID) -> Unit> = listOf(driver::setInitialDelayMet, driver::setPeriodDelayMet, driver::setAllConstraintsMet)
        var failure: Throwable? = null
        val runner = thread(name = "host-work") {
            try {
                for (id in ids) {
                    val before = workerRuns.get()
                    for (step in steps) {
                        runCatching { step(id) }
                        if (workerRuns.get() != before) break
                    }
                }
            } catch (t: Throwable) {
                failure = t
            }
        }
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (runner.isAlive) {
            if (System.nanoTime() > deadline) throw TimeoutException("work '$uniqueWorkName' did not end")
            shadowOf(Looper.getMainLooper()).idle()
            runner.join(5)
        }
        failure?.let { throw it }
        idle()
        return workManager.getWorkInfosForUniqueWork(uniqueWorkName).get()
    }

    /** Waits until the SDK's thread has nothing left to run now, serving the main looper meanwhile. */
    fun idle() {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        var quietRounds = 0
        while (quietRounds < 3) {
            if (System.nanoTime() > deadline) throw TimeoutException("the SDK thread did not go idle")
            shadowOf(Looper.getMainLooper()).idle()
            val drained = cpuExecutor().submit {}
            quietRounds = try {
                drained.get(20, TimeUnit.MILLISECONDS)
                if (shadowOf(Looper.getMainLooper()).isIdle) quietRounds + 1 else 0
            } catch (e: TimeoutException) {
                0
            }
        }
    }

    /** Serves the SDK thread and the main looper until [condition] holds (20 s at most). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!condition()) {
            if (System.nanoTime() > deadline) throw TimeoutException("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Robolectric keeps static state between tests: forget the SDK's registered components, the
     * app's keys, its log handlers and listeners, the single instances its providers hold, and the
     * crash handlers an earlier start installed.
     */
    fun reset() {
        forgetSdk()
        backend?.close()
        backend = null
        System.clearProperty("dorravo.server")
    }

    /** A new process of the same app: what the SDK held in memory is gone, what it stored stays. */
    fun restart() = forgetSdk()

    private fun forgetSdk() {
        MetrixInternals.components.clear()
        MetrixInternals.componentsByName.clear()
        listOf("appId", "apiKey").forEach { MetrixInternals::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        (Mlog.logHandlers as MutableList<*>).clear()
        Thread.setDefaultUncaughtExceptionHandler(originalHandler)
        val marker = "ir/dorravo/internal/MetrixInternals.class"
        val root = File(ClassLoader.getSystemResource(marker).toURI().path.removeSuffix(marker))
        root.walk().filter { it.name.endsWith("_Provider.class") }.forEach { file ->
            val name = file.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
            val provider = Class.forName(name, true, HostApp::class.java.classLoader)
            provider.declaredFields
                .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.name != "INSTANCE" && !it.type.isPrimitive }
                .filter { !java.lang.reflect.Modifier.isFinal(it.modifiers) }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
    }
}
