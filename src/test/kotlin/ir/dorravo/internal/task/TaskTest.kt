/*
 * Robolectric tests for the config fetch work. Each test installs the host app, starts the SDK,
 * sets what HostApp.backend() answers and runs the work named CONFIG_TASK. It then checks the
 * recorded request, the work state and the values the SDK config derives. The last test builds
 * ConfigFetchTask directly to check the attempt limit taken from input data.
 */
package ir.dorravo.internal.task

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.testing.TestWorkerBuilder
import hostapp.HostApp
import ir.dorravo.internal.MetrixConfig_Provider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.parcelDebounceTime
import ir.dorravo.parcelSendInterval
import ir.dorravo.sdkEnabled
import ir.dorravo.tasks.ConfigFetchTask
import ir.dorravo.utils.common.Time
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskTest {

    @After
    fun tearDown() = HostApp.reset()

    @Test
    fun `the periodic config fetch asks for the app's config and its values drive the sending settings`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        val config = MetrixConfig_Provider.get()
        assertTrue(config.sdkEnabled)
        assertEquals(Time(30, TimeUnit.MINUTES), config.parcelDebounceTime())
        assertEquals(100, config.parcelSendInterval())
        // Backend keys feed the settings checked above and below: eventsPostThrottleTime is in
        // milliseconds, so 60000 becomes a 60 s debounce, and eventsPostTriggerCount 7 becomes the
        // send interval.
        backend.config.putAll(mapOf("sdkEnabled" to "false", "eventsPostThrottleTime" to "60000", "eventsPostTriggerCount" to "7"))

        val work = HostApp.runWork(CONFIG_TASK).single()

        // ENQUEUED with zero attempts means the periodic work succeeded and was scheduled for its
        // next period, not retried.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(0, work.runAttemptCount)
        val request = backend.requests.single { it.path == "/config/" }
        assertEquals("GET", request.method)
        assertEquals(HostApp.APP_ID, request.query["appId"])
        assertTrue(request.query.containsKey("version") && request.query.containsKey("versionCode"))
        assertFalse(config.sdkEnabled)
        assertEquals(Time(60, TimeUnit.SECONDS), config.parcelDebounceTime())
        assertEquals(7, config.parcelSendInterval())
    }

    @Test
    fun `a failed config fetch is retried and keeps the stored config`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        backend.config["eventsPostTriggerCount"] = "7"
        HostApp.runWork(CONFIG_TASK)
        // The failure is queued after the first run, so only the next fetch gets a 500.
        backend.failNext("/config/", 1)

        // One counted attempt means the failed fetch was retried, while the config stored by the
        // first run stays unchanged.
        assertEquals(1, HostApp.runWork(CONFIG_TASK).single().runAttemptCount)
        assertEquals(mapOf("eventsPostTriggerCount" to "7"), MetrixConfig_Provider.get().config)
    }

    @Test
    fun `a task fails past its maximum attempts, and when perform throws`() {
        HostApp.install()
        val backend = HostApp.backend()
        HostApp.startSdk()
        // Builds a fresh worker whose input allows 5 attempts and calls doWork on the calling
        // thread with the given run attempt count.
        fun run(attempt: Int): ListenableWorker.Result =
            TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), ConfigFetchTask::class.java, Executors.newSingleThreadExecutor())
                .setRunAttemptCount(attempt)
                .setInputData(Data.Builder().putInt(MetrixTask.DATA_MAX_ATTEMPTS_COUNT, 5).build())
                .build().doWork()

        // An attempt count of 5 reaches the limit of 5, so the work fails before any /config/
        // request, while a count of 4 still runs and succeeds.
        assertEquals(ListenableWorker.Result.failure(), run(5))
        assertTrue(backend.requests.none { it.path == "/config/" })
        assertEquals(ListenableWorker.Result.success(), run(4))

        // No Core component: perform throws MetrixException, the work fails
        MetrixInternals.components.clear()
        assertEquals(ListenableWorker.Result.failure(), run(0))
    }

    private companion object {
        const val CONFIG_TASK = "metrix_config_fetch_task"
    }
}
