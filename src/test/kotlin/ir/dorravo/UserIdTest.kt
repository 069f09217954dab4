/*
 * Exercises user id capture end to end: the capture task runs through WorkManager, posts the
 * device ids to /identity, and UserIdProvider, CoreLifecycle and any registered UserIdListener
 * reflect the reply. Each test installs the host app, then the backend, then starts the SDK, and
 * tearDown resets HostApp so no state leaks into the next test. The last test drives
 * UserIdCaptureHandler directly with crafted replies to check which ones make the TaskResult ask
 * for a retry. parse reads request and response bodies as untyped maps through Moshi.
 */
package ir.dorravo

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import com.squareup.moshi.Moshi
import hostapp.HostApp
import hostdevice.DeviceServices
import ir.dorravo.internal.CoreLifecycle_Provider
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.network.UserIdCaptureResponseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserIdTest {

    /**
     * This is an untyped Map adapter, so JSON numbers come back as Double and strings as String.
     */
    private val json = Moshi.Builder().build().adapter(Map::class.java)

    /**
     * The !! fails the test if the body is the JSON literal null.
     */
    private fun parse(text: String): Map<*, *> = json.fromJson(text)!!

    @After
    fun tearDown() = HostApp.reset()

    @Test
    fun `the capture task posts the device ids, stores the user id and tells listeners on the main thread`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        val received = mutableListOf<Pair<String, Boolean>>()
        val listener = object : UserIdListener {
            override fun onUserIdReceived(userId: String) {
                // Records the id together with whether the callback ran on the main looper.
                received += userId to (Looper.myLooper() == Looper.getMainLooper())
            }
        }
        SetUserIdListenerAction(listener).invoke()
        HostApp.idle()
        // No user id is stored before the first capture, so setting the listener delivers nothing.
        assertTrue(received.isEmpty())

        // single() also asserts that exactly one work item exists under the capture task's unique
        // name.
        assertEquals(WorkInfo.State.SUCCEEDED, HostApp.runWork(CAPTURE_TASK).single().state)

        val identity = backend.requests.single { it.path == "/identity" }
        val sent = parse(identity.body)
        assertEquals(HostApp.AD_ID, sent["advertisingId"])
        assertEquals(HostApp.OAID, sent["oaid"])
        // No custom user id has been set, so the key is left out entirely rather than sent as
        // null.
        assertFalse(sent.containsKey("customUserId"))
        val userId = parse(identity.response)["metrixUserId"] as String
        val provider = UserIdProvider_Provider.get()
        assertEquals(userId, provider.userId)
        // Without a custom user id, the automation id stays empty and its state stays EMPTY.
        assertEquals("", provider.automationUserId)
        assertEquals(AutomationUserIdState.EMPTY, CoreLifecycle_Provider.get().automationUserIdState)
        assertEquals(listOf(userId to true), received)

        // A listener set after the capture gets the id as well.
        SetUserIdListenerAction(listener).invoke()
        HostApp.idle()
        assertEquals(listOf(userId to true, userId to true), received)
    }

    @Test
    fun `an OAID service that gives no binder in time leaves the OAID out of the capture`() {
        val app = HostApp.install()
        val backend = HostApp.backend()
        // Robolectric binds the OAID intent to a component with a null binder, so no binder ever
        // arrives and the capture must go on without the OAID.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(DeviceServices.OAID_ACTION).setPackage(DeviceServices.OAID_PACKAGE),
            ComponentName(DeviceServices.OAID_PACKAGE, "NoBinder"),
            null
        )
        HostApp.startSdk()

        assertEquals(WorkInfo.State.SUCCEEDED, HostApp.runWork(CAPTURE_TASK).single().state)

        val sent = parse(backend.requests.single { it.path == "/identity" }.body)
        assertEquals(HostApp.AD_ID, sent["advertisingId"])
        assertFalse(sent.containsKey("oaid"))
    }

    @Test
    fun `a failed identity request asks for a retry and stores nothing`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        // Only the next /identity request fails, and it fails with status 500, as asserted below.
        backend.failNext("/identity", 1)

        val work = HostApp.runWork(CAPTURE_TASK).single()

        // A retry result leaves the work ENQUEUED after one attempt, not FAILED.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(1, work.runAttemptCount)
        assertEquals(500, backend.requests.single { it.path == "/identity" }.status)
        assertEquals("", UserIdProvider_Provider.get().userId)
    }

    @Test
    fun `a custom user id is stored and sent by a new capture, which stores the automation id`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        // A first capture stores the user id that the second capture must keep.
        HostApp.runWork(CAPTURE_TASK)
        val provider = UserIdProvider_Provider.get()
        val userId = provider.userId

        SetCustomUserIdAction("abc").invoke()
        assertEquals("abc", provider.customUserId)
        assertEquals(WorkInfo.State.SUCCEEDED, HostApp.runWork(CAPTURE_TASK).single().state)

        // Two /identity requests in total show that setting the custom id posts nothing by itself;
        // only the next capture sends it.
        val identity = backend.requests.filter { it.path == "/identity" }.also { assertEquals(2, it.size) }.last()
        assertEquals("abc", parse(identity.body)["customUserId"])
        val automationUserId = parse(identity.response)["automationUserId"] as String
        assertEquals(automationUserId, provider.automationUserId)
        assertEquals(userId, provider.userId)
        assertEquals(AutomationUserIdState.VALUED, CoreLifecycle_Provider.get().automationUserIdState)
    }

    @Test
    fun `the capture handler retries on an unavailable reply, a missing user id, or no automation id for a custom user id`() {
        HostApp.install()
        HostApp.backend()
        HostApp.startSdk()
        val provider = UserIdProvider_Provider.get()
        val retry = ListenableWorker.Result.retry()
        // Runs the handler on a fresh TaskResult and returns the result it chose.
        fun handle(reply: UserIdCaptureResponseModel) =
            TaskResult().also { UserIdCaptureHandler(provider, it)(reply) }.result

        // Because the reply's flag is false, nothing is stored even though both ids are present.
        assertEquals(retry, handle(UserIdCaptureResponseModel(false, "u0", "a0")))
        assertEquals("", provider.userId)
        var captured = false
        // The wait callback does not fire, since no capture has counted as done.
        provider.lifecycle.waitForUserIdCapture { captured = true }
        assertFalse(captured)

        assertEquals(retry, handle(UserIdCaptureResponseModel(true, null, null)))
        assertEquals("", provider.userId)

        // Once a custom user id is set, a reply that has a user id but no automation id is also
        // retried.
        provider.customUserId = "abc"
        assertEquals(retry, handle(UserIdCaptureResponseModel(true, "u1", null)))
    }

    private companion object {
        const val CAPTURE_TASK = "metrix_user_id_capturer_task"
    }
}
