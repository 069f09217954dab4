package ir.dorravo.internal

import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.minutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MetrixStorageTest {

    private class Stored(storage: MetrixStorage) {
        var difference: Time by storage.storedObject("difference", Time(0, TimeUnit.MILLISECONDS), Time::class.java)
        var userId: String? by storage.storedObject("user_id", null, String::class.java)
    }

    private fun newStored() = Stored(MetrixStorage(RuntimeEnvironment.getApplication(), MetrixMoshi()))

    @Test
    fun `a value written is read back by a new storage on the same context`() {
        val first = newStored()
        assertEquals(0L, first.difference.toMillis())
        assertNull(first.userId)

        first.difference = 5L.minutes()
        first.userId = "user-1"

        val second = newStored()
        assertEquals(5L.minutes(), second.difference)
        assertEquals("user-1", second.userId)

        second.userId = null
        assertNull(newStored().userId)
    }
}
