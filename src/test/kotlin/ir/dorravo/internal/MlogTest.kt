package ir.dorravo.internal

import android.util.Log
import hostapp.HostApp
import ir.dorravo.utils.log.LogcatLogHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MlogTest {

    private class Item(
        val message: String,
        val tags: Set<String>,
        val level: String,
        val throwable: Throwable?,
        val data: Map<String, Any>
    )

    private val items = CopyOnWriteArrayList<Item>()

    private fun listen() = Mlog.addLogListener { message, tags, level, throwable, _, data ->
        items += Item(message, tags, level, throwable, data)
    }

    @After
    fun tearDown() = HostApp.reset()

    @Test
    fun `a listener gets the SDK's log items and Logcat gets them from the start on`() {
        HostApp.install()
        HostApp.backend()
        listen()
        ShadowLog.clear()

        HostApp.startSdk()

        val done = items.single { it.message == "Metrix initialization complete" }
        assertEquals(setOf("Initialization"), done.tags)
        assertEquals("INFO", done.level)
        assertTrue(ShadowLog.getLogsForTag("Metrix").any {
            it.type == Log.INFO && it.msg == "[Initialization] Metrix initialization complete"
        })
    }

    @Test
    fun `each call form hands over message, tags, level, throwable and data`() {
        listen()
        val failure = IllegalStateException("broken")

        Mlog.warn("Messaging", "Parcel sending failed", failure, "Event Count" to 3, "Cause" to null)
        Mlog.error("Utils", failure, "key" to "k")
        Mlog.debug("Config", "Requesting")
        Mlog.error.withTag("Network", "Retry").withError(failure).log()

        val (warn, error, debug, built) = items
        assertEquals(listOf("Parcel sending failed", setOf("Messaging"), "WARN"), listOf(warn.message, warn.tags, warn.level))
        assertSame(failure, warn.throwable)
        assertEquals(mapOf<String, Any>("Event Count" to 3), warn.data)
        assertEquals(listOf("broken", "ERROR", mapOf("key" to "k")), listOf(error.message, error.level, error.data))
        assertNull(debug.throwable)
        assertEquals("DEBUG", debug.level)
        assertEquals(listOf("broken", setOf("Network", "Retry"), "ERROR"), listOf(built.message, built.tags, built.level))
        assertSame(failure, built.throwable)
    }

    @Test
    fun `Logcat gets each level at its priority with the data and the throwable`() {
        val failure = IllegalStateException("broken")
        if (Mlog.logHandlers.none { it is LogcatLogHandler }) Mlog.addHandler(LogcatLogHandler())
        ShadowLog.clear()

        Mlog.trace("Config", "tick")
        Mlog.wtf("Metrix", "Unhandled exception", failure, "Thread" to "main")

        val logs = ShadowLog.getLogsForTag("Metrix")
        assertTrue(logs.any { it.type == Log.VERBOSE && it.msg == "[Config] tick" && it.throwable == null })
        val wtf = logs.first { it.type == Log.ASSERT }
        assertEquals("[Metrix] Unhandled exception\n  Thread: main", wtf.msg)
        assertSame(failure, wtf.throwable)
    }
}
