/*
 * Feeds 1..9 to one PublishRelay with a filtered, every-second subscription and a plain one,
 * checking that each chain is separate and that a throwing observer only reaches its own onError.
 */
package ir.dorravo.internal.utils.common.rx

import org.junit.Assert.assertEquals
import org.junit.Test

class RelayTest {

    @Test
    fun `filters and every-N apply to their own subscription only`() {
        val relay = PublishRelay<Int>()
        val everySecondEven = mutableListOf<Int>()
        val all = mutableListOf<Int>()
        val errors = mutableListOf<Throwable>()
        relay.filter { it % 2 == 0 }.emitEvery(2).subscribe(onError = { errors += it }, onNext = { everySecondEven += it })
        relay.subscribe(onError = { errors += it }, onNext = {
            all += it
            if (it == 3) throw IllegalStateException("observer failed")
        })

        (1..9).forEach(relay::accept)

        // The evens are 2, 4, 6 and 8, and emitEvery(2) keeps every second one.
        assertEquals(listOf(4, 8), everySecondEven)
        assertEquals((1..9).toList(), all)
        assertEquals(listOf("observer failed"), errors.map { it.message })
    }
}
