/*
 * Tests the Initializer content provider and SDK start-up. Pre-init of the Internal and Core
 * components runs inside onCreate, post-init runs on the cpu executor thread, and the tests check
 * which unique work gets enqueued. Logs are captured together with the thread that wrote them, so
 * a test can tell where a step ran. A missing app id must fail only Core and be logged rather than
 * thrown, while the server config is still asked for. The last test restarts the host after a
 * capture to check that a stored user id keeps the capture from being scheduled again.
 */
package ir.dorravo.internal.init

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import hostapp.HostApp
import ir.dorravo.SetCustomUserIdAction
import ir.dorravo.UserIdProvider_Provider
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.dagger.MetrixInternalComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class InitializerTest {

    /**
     * One captured log item, with the name of the thread that logged it.
     */
    private class Logged(val level: String, val message: String, val throwable: Throwable?, val thread: String)

    private val logs = CopyOnWriteArrayList<Logged>()

    private fun listenToLogs() = Mlog.addLogListener { message, _, level, throwable, _, _ ->
        logs += Logged(level, message, throwable, Thread.currentThread().name)
    }

    /**
     * Only ENQUEUED work counts, so running or finished work under the same name is ignored.
     */
    private fun enqueued(app: Application, uniqueWorkName: String): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWorkName).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }

    @After
    fun tearDown() = HostApp.reset()

    @Test
    fun `creating the provider brings up Internal and Core, pre-init at once and post-init on the cpu thread`() {
        val app = HostApp.install()
        HostApp.backend()
        listenToLogs()

        // Creating the provider runs its onCreate, which starts the SDK.
        Robolectric.buildContentProvider(Initializer::class.java).create()

        // Pre-init has run synchronously inside the provider's onCreate.
        assertNotNull(MetrixInternals.getComponent(MetrixInternalComponent::class.java))
        assertNotNull(MetrixInternals.getComponent(CoreComponent::class.java))
        assertEquals(HostApp.APP_ID, MetrixInternals.appId)
        assertEquals(HostApp.API_KEY, MetrixInternals.apiKey)

        HostApp.idle()
        // Reads the cpu executor's thread name by running a task on it.
        val cpuThread = cpuExecutor().submit<String> { Thread.currentThread().name }.get()
        assertEquals(cpuThread, logs.single { it.message == "Metrix initialization complete" }.thread)
        assertEquals(1, enqueued(app, "metrix_config_fetch_task").size)
        assertEquals(1, enqueued(app, "metrix_user_id_capturer_task").size)
    }

    @Test
    fun `without an app id Core fails with its error logged, the server config is asked for and the app goes on`() {
        val app = HostApp.install(appId = null)
        val backend = HostApp.backend()
        listenToLogs()

        HostApp.startSdk()

        val failure = logs.single { it.level == "ERROR" && it.throwable is MetrixException }.throwable!!
        assertTrue(failure.message!!.contains("ir.dorravo.APP_ID"))
        assertNull(MetrixInternals.getComponent(CoreComponent::class.java))
        assertNotNull(MetrixInternals.getComponent(MetrixInternalComponent::class.java))
        assertTrue(logs.any { it.message == "Metrix initialization complete" })
        HostApp.waitFor("the server config request") { backend.requests.any { it.path == "/config/sdk-config" } }
        val configRequest = backend.requests.single { it.path == "/config/sdk-config" }.query
        // Without an app id, version is the only query parameter sent.
        assertEquals(listOf("version"), configRequest.keys.toList())
        // With Core down, the periodic config fetch is not enqueued.
        assertTrue(enqueued(app, "metrix_config_fetch_task").isEmpty())
        // The app's later calls find no Core and are logged, not thrown.
        SetCustomUserIdAction("custom-id")()
        assertTrue(logs.any { it.level == "ERROR" && it.message == "Unable to set user custom id" })
    }

    @Test
    fun `the user id capture is not scheduled again once a user id is stored`() {
        val app = HostApp.install()
        HostApp.backend()
        HostApp.startSdk()
        HostApp.runWork("metrix_user_id_capturer_task")
        // The user id stored by this capture must outlast the restart for the capture to be
        // skipped.
        HostApp.restart()

        HostApp.startSdk()

        assertTrue(UserIdProvider_Provider.get().userId.isNotEmpty())
        assertEquals(1, enqueued(app, "metrix_config_fetch_task").size)
        assertTrue(enqueued(app, "metrix_user_id_capturer_task").isEmpty())
    }
}
