package ir.dorravo.utils.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class TimeTest {

    @Test
    fun `arithmetic and comparison go through milliseconds`() {
        assertEquals(Time(1000, TimeUnit.MILLISECONDS), 1L.seconds())
        assertEquals(1L.seconds().hashCode(), 1000L.millis().hashCode())
        assertEquals(Time(61_000, TimeUnit.MILLISECONDS), 1L.minutes() + 1L.seconds())
        assertEquals(TimeUnit.MILLISECONDS, (1L.minutes() + 1L.seconds()).timeUnit)
        assertEquals(-59_000L, (1L.seconds() - 1L.minutes()).toMillis())
        assertTrue(1L.days() > 23L.hours())
        assertEquals(1L, 90L.seconds().toMinutes())
        assertEquals(8L.seconds(), secondsExponentialBackoff(2, 3))
    }

    @Test
    fun `bestRepresentation spells out each unit of the milliseconds`() {
        assertEquals(
            "1 days 1 hours 1 minutes 1 seconds 1 milliseconds",
            Time(90_061_001, TimeUnit.MILLISECONDS).bestRepresentation()
        )
        assertEquals(" 1 seconds 500 milliseconds", 1500L.millis().bestRepresentation())
        assertEquals("2 days", 2L.days().bestRepresentation())
        assertEquals("0", 0L.seconds().bestRepresentation())
        assertEquals("", (-5L).seconds().bestRepresentation())
    }
}
