/*
 * Checks writeMap with the SDK's Moshi. Null values are left out, nested maps become nested
 * objects and are filtered the same way, and a Time is written as milliseconds, so 2 seconds gives
 * 2000. The list value is dropped, a false is kept, and insertion order is preserved.
 */
package device.network

import com.squareup.moshi.JsonWriter
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.utils.common.Time
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class WriteMapTest {

    @Test
    fun `nulls and unsupported values are left out and maps nest`() {
        val buffer = Buffer()
        writeMap(
            MetrixMoshi().moshi,
            JsonWriter.of(buffer),
            linkedMapOf(
                "model" to "pixel",
                "imei" to null,
                "rooted" to false,
                "screen" to linkedMapOf("width" to 1080, "density" to null, "orientation" to linkedMapOf("value" to 1)),
                "elapsed" to Time(2, TimeUnit.SECONDS),
                "raw" to listOf(1, 2),
            )
        )
        assertEquals(
            """{"model":"pixel","rooted":false,"screen":{"width":1080,"orientation":{"value":1}},"elapsed":2000}""",
            buffer.readUtf8()
        )
    }
}
