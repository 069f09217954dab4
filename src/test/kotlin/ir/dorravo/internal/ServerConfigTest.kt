package ir.dorravo.internal

import backend.StubBackend
import hostapp.HostApp
import ir.dorravo.internal.network.NetworkCourier_Provider
import ir.dorravo.utils.common.days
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

    /** A ServerConfig of its own over the SDK's storage and courier: it reads what is stored now. */
    private fun newServerConfig() = ServerConfig(MetrixGlobalLifecycle(), NetworkCourier_Provider.get(), MetrixStorage_Provider.get())

    /** Starts the SDK and waits until the config it received is stored. */
    private fun startAndAwaitStoredDsn(sentryDSN: String) {
        backend.sdkConfig["sentryDSN"] = sentryDSN
        HostApp.startSdk()
        HostApp.waitFor("the stored config") { newServerConfig().config.sentryDSN == sentryDSN }
    }

    @Test
    fun startFetchesAndStoresConfigAndFollowsServerClock() {
        backend.sdkConfig["eventsPostTriggerCount"] = 42
        backend.clockOffsetMillis = TimeUnit.HOURS.toMillis(2)

        startAndAwaitStoredDsn("dsn-from-server")

        val request = configRequests().single()
        assertEquals("GET", request.method)
        assertEquals(HostApp.APP_ID, request.query["appId"])
        assertTrue(request.query["version"].orEmpty().isNotEmpty())
        assertEquals(42, newServerConfig().config.eventsPostTriggerCount)

        // The server is two hours ahead: the stored difference moves the SDK's clock with it.
        val drift = TimeProvider(MetrixStorage_Provider.get()).nowMillis() - System.currentTimeMillis()
        assertEquals(TimeUnit.HOURS.toMillis(2).toDouble(), drift.toDouble(), 60_000.0)
    }

    @Test
    fun configIsAskedAgainOnlyOnceOlderThanItsInterval() {
        backend.sdkConfig["configUpdateInterval"] = 1 // milliseconds
        startAndAwaitStoredDsn("first")
        assertEquals(1, configRequests().size)
        Thread.sleep(5)

        // The stored config is older than its interval: a new check asks again.
        backend.sdkConfig.remove("configUpdateInterval")
        newServerConfig().checkConfigStatus()
        HostApp.waitFor("the second config") { newServerConfig().config.configUpdateInterval == 3L.days() }
        assertEquals(2, configRequests().size)

        // Now stored with the default interval (days): no request.
        newServerConfig().checkConfigStatus()
        HostApp.idle()
        assertEquals(2, configRequests().size)
    }

    @Test
    fun failedRequestKeepsDefaults() {
        backend.failNext("/config/sdk-config", 1)
        backend.sdkConfig["sentryDSN"] = "never-received"

        HostApp.startSdk()
        HostApp.waitFor("the config request") { configRequests().isNotEmpty() }
        HostApp.idle()

        assertEquals(500, configRequests().single().status)
        assertEquals(ServerConfig.DEFAULT_SENTRY_DSN, newServerConfig().config.sentryDSN)
    }

    @Test
    fun serverClockLessThanAnHourOffCountsAsNoneAndClearsAStoredOffset() {
        fun drift() = TimeProvider(MetrixStorage_Provider.get()).nowMillis() - System.currentTimeMillis()
        backend.clockOffsetMillis = TimeUnit.HOURS.toMillis(2)
        backend.sdkConfig["configUpdateInterval"] = 1 // milliseconds
        startAndAwaitStoredDsn("dsn-from-server")
        assertEquals(TimeUnit.HOURS.toMillis(2).toDouble(), drift().toDouble(), 60_000.0)
        Thread.sleep(5)

        // The device clock was set right: the server is now only 30 minutes off.
        backend.clockOffsetMillis = TimeUnit.MINUTES.toMillis(30)
        newServerConfig().checkConfigStatus()
        HostApp.waitFor("the cleared offset") { Math.abs(drift()) < 5_000 }
    }
}
