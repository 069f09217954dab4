package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.cpuExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import ir.dorravo.utils.common.millis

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

        assertEquals(listOf(4, 8), everySecondEven)
        assertEquals((1..9).toList(), all)
        assertEquals(listOf("observer failed"), errors.map { it.message })
    }

    @Test
    fun `debounce delivers only the newest element once the interval has passed quietly`() {
        val relay = PublishRelay<String>()
        val delivered = CopyOnWriteArrayList<String>()
        relay.debounce(100L.millis()).subscribe(onError = {}, onNext = { delivered += it })

        relay.accept("a")
        relay.accept("b")
        relay.accept("c")
        cpuExecutor().schedule<Unit>({}, 300, TimeUnit.MILLISECONDS).get()
        assertEquals(listOf("c"), delivered.toList())

        relay.accept("d")
        cpuExecutor().schedule<Unit>({}, 300, TimeUnit.MILLISECONDS).get()
        assertEquals(listOf("c", "d"), delivered.toList())
    }
}
