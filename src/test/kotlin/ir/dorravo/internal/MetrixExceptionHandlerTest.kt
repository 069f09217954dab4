/*
 * Checks how the SDK handles an uncaught crash thrown from SDK code. The crash is reported as a
 * Sentry-style event to /api/6/store/ using the DSN from the server config, logged at WTF as a
 * MetrixUnhandledException, and not handed to the app's own handler. setUp installs the app's
 * handler before the SDK starts, so the SDK can find it as the previous handler. setUp also waits
 * for the server config, so the report uses that config's DSN. thrownAt builds exceptions with a
 * chosen top frame, and crash calls whatever default handler is installed at that moment.
 */
package ir.dorravo.internal

import backend.StubBackend
import hostapp.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MetrixExceptionHandlerTest {
    private lateinit var backend: StubBackend
    private val passedOn = CopyOnWriteArrayList<Throwable>()
    private val wtfLogs = CopyOnWriteArrayList<Throwable?>()

    @Before
    fun setUp() {
        HostApp.install()
        backend = HostApp.backend()
        // The auth header of the crash report must carry this DSN from the server config.
        backend.sdkConfig["sentryDSN"] = "dsn-of-server-config"
        // The app's own handler, installed before the SDK starts.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        Mlog.addLogListener { _, _, level, throwable, _, _ ->
            if (level.equals("wtf", ignoreCase = true)) wtfLogs.add(throwable)
        }
        HostApp.startSdk()
        // Without this wait, the crash could be handled before the server config's DSN is stored.
        HostApp.waitFor("the server config") { ServerConfig_Provider.get().config.sentryDSN == "dsn-of-server-config" }
    }

    /**
     * The first frame sets the class that decides whether the crash counts as the SDK's; the
     * second is a framework frame added to every exception.
     */
    private fun thrownAt(className: String, message: String, cause: Throwable? = null) =
        IllegalStateException(message, cause).apply {
            stackTrace = arrayOf(
                StackTraceElement(className, "work", "Source.kt", 12),
                StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 99)
            )
        }

    private fun crash(e: Throwable) =
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)

    @Test
    fun sdkCrashIsLoggedAndReportedAndNotPassedOn() {
        // Thrown in SDK code, with a chain of six app-side causes under it.
        var cause: Throwable? = null
        // Builds level 7 as the innermost exception and wraps up to level 2, so the chain reads
        // level 2 down to level 7.
        for (level in 7 downTo 2) cause = thrownAt("com.example.Lib$level", "level $level", cause)
        // Only this outermost exception has an SDK class as its top frame.
        val sdkCrash = thrownAt("ir.dorravo.internal.messaging.PostOffice", "level 1", cause)

        crash(sdkCrash)
        HostApp.waitFor("the crash report") { backend.crashReports().isNotEmpty() }

        val request = backend.requests.single { it.path == "/api/6/store/" }
        assertEquals("POST", request.method)
        assertTrue(request.headers["X-Sentry-Auth"].orEmpty().contains("dsn-of-server-config"))

        val report = backend.crashReports().single()
        assertEquals("level 1", report["message"])
        val contexts = report["contexts"] as Map<*, *>
        assertTrue(contexts.keys.containsAll(listOf("metrix", "app", "os", "device", "user")))
        val packageName = RuntimeEnvironment.getApplication().getPackageName()
        assertEquals(packageName, (contexts["app"] as Map<*, *>)["packageName"])
        assertEquals("Android", (contexts["os"] as Map<*, *>)["name"])
        assertEquals(packageName, (report["tags"] as Map<*, *>)["app"])

        // The cause chain is cut at five exceptions, outermost first, each with its frames.
        val exceptions = report["sentry.interfaces.Exception"] as List<*>
        // With seven exceptions in the chain, levels 6 and 7 are dropped from the report.
        assertEquals((1..5).map { "level $it" }, exceptions.map { (it as Map<*, *>)["value"] })
        val first = exceptions.first() as Map<*, *>
        assertEquals(IllegalStateException::class.java.name, first["type"])
        val frames = (first["stacktrace"] as Map<*, *>)["frames"] as List<*>
        assertEquals(listOf("work", "dispatchMessage"), frames.map { (it as Map<*, *>)["function"] })
        assertEquals("ir.dorravo.internal.messaging.PostOffice", (frames[0] as Map<*, *>)["module"])

        assertTrue(wtfLogs.any { it is MetrixUnhandledException })
        // A crash from SDK code is kept from the app's handler.
        assertTrue(passedOn.isEmpty())
    }
}
