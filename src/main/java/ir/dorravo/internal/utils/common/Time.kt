/*
 * Holds a duration as an amount plus a TimeUnit, and does all its comparisons and sums in
 * milliseconds. Equality and hashing use toMillis(), so 1 SECONDS equals 1000 MILLISECONDS. Sums
 * and differences always come back in MILLISECONDS.
 */
package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

internal open class Time(val time: Long, val timeUnit: TimeUnit) {
    constructor(time: Int, timeUnit: TimeUnit): this(time.toLong(), timeUnit)

    fun toMillis() = timeUnit.toMillis(time)

    fun toSeconds() = timeUnit.toSeconds(time)

    fun toMinutes() = timeUnit.toMinutes(time)

    fun toHours() = timeUnit.toHours(time)

    fun toDays() = timeUnit.toDays(time)

    override fun toString() = toMillis().toString()

    override fun equals(other: Any?) =
        other is Time && toMillis() == other.toMillis()

    override fun hashCode() = toMillis().hashCode()

    operator fun plus(other: Time): Time {
        return Time(toMillis() + other.toMillis(), TimeUnit.MILLISECONDS)
    }

    operator fun minus(other: Time): Time {
        return Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)
    }

    operator fun compareTo(other: Time): Int {
        return toMillis().compareTo(other.toMillis())
    }

    /**
     * Keeps the original unit, so the sign of the raw amount is the only thing that changes.
     */
    fun abs(): Time {
        return Time(Math.abs(this.time), this.timeUnit)
    }

    /**
     * Splits the milliseconds into days, hours, minutes, seconds and milliseconds, and skips any
     * part that is zero. For example, 90_061_001 gives "1 days 1 hours 1 minutes 1 seconds 1
     * milliseconds", and 61_000 gives " 1 minutes 1 seconds" with a leading space. A negative
     * duration gives an empty string.
     */
    fun bestRepresentation(): String {
        var s = ""
        val millis = this.toMillis()
        if (millis == 0L) {
            return "0"
        }
        var rest = millis
        var component = rest / 86_400_000
        if (component > 0) {
            s += "$component days"
        }
        rest %= 86_400_000
        component = rest / 3_600_000
        if (component > 0) {
            s += " $component hours"
        }
        rest %= 3_600_000
        component = rest / 60_000
        if (component > 0) {
            s += " $component minutes"
        }
        rest %= 60_000
        component = rest / 1_000
        if (component > 0) {
            s += " $component seconds"
        }
        rest %= 1_000
        component = rest
        if (component > 0) {
            s += " $component milliseconds"
        }
        return s
    }
}
