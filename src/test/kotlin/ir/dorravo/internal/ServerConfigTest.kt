package ir.dorravo.internal

import backend.StubBackend
import hostapp.HostApp
import ir.dorravo.internal.network.NetworkCourier_Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServerConfigTest {
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        HostApp.install()
        backend = HostApp.backend()
    }

    private fun configRequests() = backend.requests.filter { it.path == "/config/sdk-config" }

    /** Starts the SDK and waits until its ServerConfig has signalled configUpdated. */
    private fun startAndAwaitConfig() {
        HostApp.startSdk()
        var updated = false
        MetrixGlobalLifecycle_Provider.get().waitForConfigUpdate { updated = true }
        HostApp.waitFor("configUpdated") { updated }
    }

    /** A ServerConfig of its own over the SDK's storage and courier; reports configUpdated. */
    private fun newServerConfig(onUpdated: () -> Unit): ServerConfig {
        val lifecycle = MetrixGlobalLifecycle().apply { waitForConfigUpdate(onUpdated) }
        return ServerConfig(lifecycle, NetworkCourier_Provider.get(), MetrixStorage_Provider.get())
    }

    @Test
    fun startFetchesAndStoresConfigAndFollowsServerClock() {
        backend.sdkConfig["sentryDSN"] = "dsn-from-server"
        backend.sdkConfig["eventsPostTriggerCount"] = 42
        backend.clockOffsetMillis = TimeUnit.HOURS.toMillis(2)

        startAndAwaitConfig()

        val request = configRequests().single()
        assertEquals("GET", request.method)
        assertEquals(HostApp.APP_ID, request.query["appId"])
        assertTrue(request.query["version"].orEmpty().isNotEmpty())

        // A ServerConfig built afresh on the same storage reads the stored config back.
        val stored = newServerConfig {}.config
        assertEquals("dsn-from-server", stored.sentryDSN)
        assertEquals(42, stored.eventsPostTriggerCount)

        // The server is two hours ahead: the stored difference moves the SDK's clock with it.
        val drift = TimeProvider(MetrixStorage_Provider.get()).nowMillis() - System.currentTimeMillis()
        assertEquals(TimeUnit.HOURS.toMillis(2).toDouble(), drift.toDouble(), 60_000.0)
    }

    @Test
    fun configIsAskedAgainOnlyOnceOlderThanItsInterval() {
        backend.sdkConfig["configUpdateInterval"] = 1 // milliseconds
        startAndAwaitConfig()
        assertEquals(1, configRequests().size)
        Thread.sleep(5)

        // The stored config is older than its interval: a new check asks again.
        backend.sdkConfig.remove("configUpdateInterval")
        var refreshed = false
        newServerConfig { refreshed = true }.checkConfigStatus()
        HostApp.waitFor("the second config") { refreshed }
        assertEquals(2, configRequests().size)

        // Now stored with the default interval (days): no request, configUpdated still signalled.
        var updated = false
        newServerConfig { updated = true }.checkConfigStatus()
        HostApp.idle()
        assertTrue(updated)
        assertEquals(2, configRequests().size)
    }

    @Test
    fun failedRequestStillSignalsAndKeepsDefaults() {
        backend.failNext("/config/sdk-config", 1)
        backend.sdkConfig["sentryDSN"] = "never-received"

        startAndAwaitConfig()

        assertEquals(500, configRequests().single().status)
        assertEquals(ServerConfig.DEFAULT_SENTRY_DSN, newServerConfig {}.config.sentryDSN)
    }

    @Test
    fun serverClockLessThanAnHourOffIsIgnored() {
        backend.clockOffsetMillis = TimeUnit.MINUTES.toMillis(30)

        startAndAwaitConfig()

        val drift = TimeProvider(MetrixStorage_Provider.get()).nowMillis() - System.currentTimeMillis()
        assertEquals(0.0, drift.toDouble(), 5_000.0)
    }
}
