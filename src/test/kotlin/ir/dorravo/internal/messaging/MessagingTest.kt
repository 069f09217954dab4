/*
 * Covers messaging from message creation to the parcel POST. MessageCourier queues a message with
 * a SendPriority and MessageStore keeps it in storage. The parcel sender task posts the stored
 * messages as one parcel and removes them on success, and StampRegistry adds the device stamp.
 * Other tests check the store's per-type limit, the signature computed from an SDKSignature, and
 * when parcel work is scheduled. That depends on the priorities, on the throttle time and trigger
 * count from the server config, and on sdkEnabled. start installs the app, lets the caller
 * configure the backend, then starts the SDK.
 */
package ir.dorravo.internal.messaging

import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.StubBackend
import hostapp.HostApp
import ir.dorravo.Authentication_Provider
import ir.dorravo.SDKSignature
import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig_Provider
import ir.dorravo.internal.messaging.message.MessageCourier_Provider
import ir.dorravo.internal.messaging.message.MessageRegistry_Provider
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.message.MessageStore_Provider
import ir.dorravo.internal.messaging.stamp.StampRegistry_Provider
import ir.dorravo.internal.task.TaskScheduler_Provider
import ir.dorravo.messaging.AppCrash
import ir.dorravo.messaging.stamps.StampDataProvider
import ir.dorravo.tasks.ParcelSenderTaskOptions
import ir.dorravo.UserIdProvider_Provider
import device.network.copyNonNullMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    @After
    fun tearDown() = HostApp.reset()

    /**
     * configure runs before startSdk, so whatever it sets is what the SDK first fetches.
     */
    private fun start(configure: (StubBackend) -> Unit = {}): StubBackend {
        HostApp.install()
        val backend = HostApp.backend().also(configure)
        HostApp.startSdk()
        return backend
    }

    /**
     * Returns the parcel work that has not finished, whether enqueued, blocked or running.
     */
    private fun parcelWork() = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        .getWorkInfosForUniqueWork(PARCEL_TASK).get().filter { !it.state.isFinished }

    /**
     * Hands a new AppCrash to the courier with the given priority and returns it, so tests can
     * match its id.
     */
    private fun appCrash(priority: SendPriority) = AppCrash().also { MessageCourier_Provider.get().newMessage(it, priority) }

    @Test
    fun `an uncaught app exception queues a stored AppCrash, then reaches the app's previous handler`() {
        HostApp.install()
        val previous = mutableListOf<Throwable>()
        // This handler is set before the SDK starts, so the SDK finds it as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous += e }
        HostApp.startSdk()
        val crash = IllegalStateException("app failed").apply {
            stackTrace = arrayOf(StackTraceElement("com.example.App", "onCreate", "App.kt", 12))
        }

        // The crash comes from an app class, not an SDK class, so it must be forwarded to the
        // previous handler.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        HostApp.idle()

        assertEquals(listOf<Throwable>(crash), previous)
        // A store over fresh storage reads it back, as the next process would.
        val app = RuntimeEnvironment.getApplication()
        val moshi = MetrixMoshi_Provider.get()
        // A MessageStore over a new MetrixStorage reads from storage, not from anything the
        // provided store holds.
        val stored = MessageStore(moshi, MessageRegistry_Provider.get(), ServerConfig_Provider.get(), MetrixStorage(app, moshi)).all()
        // The crash is stored as WHENEVER, and a single WHENEVER message does not yet schedule
        // parcel work.
        assertEquals(listOf("AppCrash" to SendPriority.WHENEVER), stored.map { (it.message as AppCrash).event to it.sendPriority })
        assertTrue(parcelWork().isEmpty())
    }

    @Test
    fun `an immediate message is posted in one parcel with the app's headers, then leaves the store`() {
        val backend = start()
        // Runs the capture first so that the parcel carries a metrixUserId.
        HostApp.runWork("metrix_user_id_capturer_task")
        val message = appCrash(SendPriority.IMMEDIATE)
        assertEquals(1, MessageStore_Provider.get().all().size)
        // An IMMEDIATE message schedules parcel work at once.
        assertEquals(WorkInfo.State.ENQUEUED, parcelWork().single().state)

        assertEquals(WorkInfo.State.SUCCEEDED, HostApp.runWork(PARCEL_TASK).single().state)

        val post = backend.requests.single { it.method == "POST" && it.path == "/" }
        assertEquals(HostApp.APP_ID, post.headers["X-Application-Id"])
        assertEquals(HostApp.API_KEY, post.headers["X-API-Key"])
        assertEquals("2.9.0", post.headers["MTX-SDK-Version"])
        val parcel = backend.parcels().single()
        assertEquals("SDK", parcel["source"])
        assertEquals("ANDROID", parcel["platform"])
        assertEquals(UserIdProvider_Provider.get().userId, parcel["metrixUserId"])
        val sent = (parcel["messages"] as List<*>).single() as Map<*, *>
        assertEquals(message.id, sent["id"])
        assertEquals("AppCrash", sent["event"])
        assertEquals("metrixMessage", sent["type"])
        val device = (parcel["metaData"] as Map<*, *>)["device"] as Map<*, *>
        assertEquals("wifi", device["networkType"])
        // A successful post removes the sent messages from the store.
        assertTrue(MessageStore_Provider.get().all().isEmpty())
    }

    @Test
    fun `a failed post asks for a retry and keeps the messages`() {
        val backend = start()
        // Path / is where parcels are posted; only the next request to it fails.
        backend.failNext("/", 1)
        val message = appCrash(SendPriority.IMMEDIATE)

        val work = HostApp.runWork(PARCEL_TASK).single()

        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(1, work.runAttemptCount)
        assertEquals(500, backend.requests.single { it.path == "/" }.status)
        // The message stays stored, so the retry sends it again.
        assertEquals(listOf(message.id), MessageStore_Provider.get().all().map { it.message.id })
    }

    @Test
    fun `the parcel task ends with success and no request when the store is empty`() {
        val backend = start()
        // The task is scheduled by hand with nothing stored, and it must end without posting.
        TaskScheduler_Provider.get().scheduleTask(ParcelSenderTaskOptions.INSTANCE)

        assertEquals(WorkInfo.State.SUCCEEDED, HostApp.runWork(PARCEL_TASK).single().state)
        assertTrue(backend.requests.none { it.path == "/" })
    }

    @Test
    fun `with a signature applied the messages carry the signature of their time and the stamp data`() {
        val backend = start()
        // These keys go beyond the Int range and include negatives, which exercises Long values
        // and floorMod.
        val signature = SDKSignature("secret-7", 11, -5, 123456789012, -987654321098)
        Authentication_Provider.get().signature = signature
        appCrash(SendPriority.IMMEDIATE)

        HostApp.runWork(PARCEL_TASK)

        val sent = (backend.parcels().single()["messages"] as List<*>).single() as Map<*, *>
        // The time, the four keys, then the stamp values that each of them picks among the sorted
        // stamp keys by its non-negative remainder, hashed with SHA-256.
        val time = (sent["time"] as Double).toLong()
        val stampData = StampDataProvider.getStampData().copyNonNullMap()
        val keys = stampData.keys.sorted()
        val values = listOf(time, 11, -5, 123456789012, -987654321098)
        // Each value picks a stamp key by floorMod against the key count, so negative values still
        // give an index in range; with five keys, -5 picks index 0 and 11 picks index 1.
        val text = values.joinToString("") + values.joinToString("") { stampData[keys[Math.floorMod(it, keys.size)]].toString() }
        // The digest is written as uppercase hex, two digits per byte.
        val hash = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(
            "Signature secret_id=\"secret-7\", signature=\"$hash\", algorithm=\"SHA-256\", headers=\"timestamp app_secret\"",
            sent["signature"]
        )
    }

    @Test
    fun `the store refuses messages past the server limit of their type and removes by id and type`() {
        start { it.sdkConfig["maxPendingEventsForTypeMetrixMessage"] = 2 }
        // The store reads its limit from the server config, so the test waits until that config
        // has arrived.
        HostApp.waitFor("the server's limit") { ServerConfig_Provider.get().config.maxPendingMetrixMessage == 2 }
        val store = MessageStore_Provider.get()
        val first = AppCrash()
        val second = AppCrash()

        assertTrue(store.storeMessage(first, SendPriority.BUFFER, false, true))
        assertTrue(store.storeMessage(second, SendPriority.BUFFER, false, true))
        // A third message of the same type is refused once two are pending.
        assertFalse(store.storeMessage(AppCrash(), SendPriority.BUFFER, false, true))

        // second is listed with another type, so only first matches and is removed, which frees
        // one slot.
        store.removeSentMessages(listOf(first.id to first.type, second.id to "custom"))
        assertEquals(listOf(second.id), store.all().map { it.message.id })
        assertTrue(store.storeMessage(AppCrash(), SendPriority.BUFFER, false, true))
    }

    @Test
    fun `buffer waits, whenever is sent after the debounce time or every n messages, sending disabled schedules nothing`() {
        val backend = start()
        fun fetchConfig(vararg values: Pair<String, String>) {
            // Clearing the map drops the settings of the previous step before the new ones are put
            // in.
            backend.config.clear()
            backend.config.putAll(values)
            HostApp.runWork("metrix_config_fetch_task")
            // Cancels any parcel work the previous step scheduled, so each check starts with none.
            WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelUniqueWork(PARCEL_TASK).result.get()
            // The next start re-triggers the pending messages' priority once, so none is left.
            MessageStore_Provider.get().run { removeSentMessages(all().map { it.message.id to it.message.type }) }
        }
        /** The post office reads its trigger settings from the stored config when the SDK starts. */
        fun restartWithConfig(vararg values: Pair<String, String>) {
            fetchConfig(*values)
            HostApp.restart()
            HostApp.startSdk()
        }

        // The throttle time is 200 ms and the trigger count is too high to reach here.
        restartWithConfig("eventsPostThrottleTime" to "200", "eventsPostTriggerCount" to "100")
        appCrash(SendPriority.BUFFER)
        assertEquals(SendPriority.BUFFER, MessageStore_Provider.get().pendingSendPriority())
        appCrash(SendPriority.WHENEVER)
        // Adding a WHENEVER message raises the pending priority from BUFFER to WHENEVER.
        assertEquals(SendPriority.WHENEVER, MessageStore_Provider.get().pendingSendPriority())
        assertTrue(parcelWork().isEmpty())
        // Waits past the 200 ms throttle time, after which the pending WHENEVER message gets
        // parcel work.
        Thread.sleep(400)
        HostApp.idle()
        assertEquals(1, parcelWork().size)

        // With a one-hour throttle time, only the count of two messages can trigger a send.
        restartWithConfig("eventsPostThrottleTime" to "3600000", "eventsPostTriggerCount" to "2")
        appCrash(SendPriority.WHENEVER)
        assertTrue(parcelWork().isEmpty())
        appCrash(SendPriority.WHENEVER)
        assertEquals(1, parcelWork().size)

        // With sdkEnabled false, not even an IMMEDIATE message schedules parcel work.
        fetchConfig("sdkEnabled" to "false")
        appCrash(SendPriority.IMMEDIATE)
        assertTrue(parcelWork().isEmpty())
    }

    @Test
    fun `the device stamp holds the device, OS, screen and network type`() {
        start()

        val data = StampDataProvider.getStampData()

        assertEquals("android", data["os"])
        assertTrue((data["model"] as String).isNotEmpty())
        assertTrue((data["screen"] as Map<*, *>).containsKey("width"))
        assertEquals("wifi", data["networkType"])
        // A parcel with no messages still gets exactly the device stamp, and the same instance
        // each time.
        assertSame(stamps.DeviceStamp, StampRegistry_Provider.get().stampParcel(Parcel("p", "SDK", "ANDROID", null, null, null, emptyList())).stamps.single())
    }

    private companion object {
        /**
         * The unique work name of the parcel sender task.
         */
        const val PARCEL_TASK = "metrix_parcel_sender_task"
    }
}
