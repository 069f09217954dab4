/*
 * Checks that Time values in different units are equal, add, subtract and order by milliseconds,
 * for example 1 s − 1 min = −59000 ms.
 */
package ir.dorravo.utils.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class TimeTest {

    @Test
    fun `arithmetic and comparison go through milliseconds`() {
        assertEquals(Time(1000, TimeUnit.MILLISECONDS), 1L.seconds())
        assertEquals(Time(61_000, TimeUnit.MILLISECONDS), 1L.minutes() + 1L.seconds())
        assertEquals(-59_000L, (1L.seconds() - 1L.minutes()).toMillis())
        assertTrue(1L.days() > 23L.hours())
    }
}
