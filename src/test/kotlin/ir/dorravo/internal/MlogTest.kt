/*
 * Checks that a log listener added before the SDK starts receives the initialization message with
 * its tag and level. It also checks that the same item reaches Logcat under the Metrix tag, with
 * the tag in brackets before the message.
 */
package ir.dorravo.internal

import android.util.Log
import hostapp.HostApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MlogTest {

    @After
    fun tearDown() = HostApp.reset()

    @Test
    fun `a listener gets the SDK's log items and Logcat gets them from the start on`() {
        HostApp.install()
        HostApp.backend()
        val items = CopyOnWriteArrayList<Triple<String, Set<String>, String>>()
        Mlog.addLogListener { message, tags, level, _, _, _ -> items += Triple(message, tags, level) }
        // Clears earlier Logcat output so only the logs from this start are checked.
        ShadowLog.clear()

        HostApp.startSdk()

        assertTrue(Triple("Metrix initialization complete", setOf("Initialization"), "INFO") in items)
        assertTrue(ShadowLog.getLogsForTag("Metrix").any {
            it.type == Log.INFO && it.msg == "[Initialization] Metrix initialization complete"
        })
    }
}
