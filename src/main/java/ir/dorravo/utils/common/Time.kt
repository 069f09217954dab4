/*
 * Duration value made of an amount and a TimeUnit. Equality, hashing, ordering and arithmetic all
 * go through the millisecond value, so one second equals 1000 milliseconds. Results of plus and
 * minus are always in milliseconds, whatever units the operands use. bestRepresentation splits
 * that millisecond value into days, hours, minutes, seconds and milliseconds text.
 */
package ir.dorravo.utils.common

import java.util.concurrent.TimeUnit

open class Time(val time: Long, val timeUnit: TimeUnit) {
    //region Unifiers and conventers to different units
    constructor(time: Int, timeUnit: TimeUnit) : this(time.toLong(), timeUnit)

    /**
     * TimeUnit conversions truncate, so 90 seconds gives 1 from toMinutes, and they saturate at
     * the Long limits instead of overflowing.
     */
    fun toMillis() = timeUnit.toMillis(time)

    fun toSeconds() = timeUnit.toSeconds(time)

    fun toMinutes() = timeUnit.toMinutes(time)

    fun toHours() = timeUnit.toHours(time)

    fun toDays() = timeUnit.toDays(time)

    /**
     * Prints the bare millisecond count with no unit, so 2 seconds prints as 2000.
     */
    override fun toString(): String {
        return toMillis().toString()
    }
    //endregion

    //region Comparator and arithmetic
    override operator fun equals(other: Any?): Boolean {
        return other is Time && toMillis() == other.toMillis()
    }

    override fun hashCode(): Int {
        return toMillis().hashCode()
    }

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
     * Keeps the original unit, so the result still compares by milliseconds.
     */
    fun abs(): Time {
        return Time(Math.abs(time), timeUnit)
    }
    //endregion

    /**
     * Returns a meaningful string representation of time
     */
    fun bestRepresentation(): String {
        val millisInSecond = 1000
        val millisInMinute = 60000
        val millisInHour = 3600000
        val millisInDay = 86400000

        var bestRep = ""

        var totalMillis = toMillis()
        // A zero duration returns "0" instead of an empty string.
        if (totalMillis == 0L) return "0"

        // Each step keeps the remainder for the next unit, e.g. 90061001 ms gives "1 days 1 hours
        // 1 minutes 1 seconds 1 milliseconds".
        var remainder = totalMillis % millisInDay

        totalMillis /= millisInDay
        if (totalMillis > 0) {
            // Only the days part has no leading space, so 1500 ms gives " 1 seconds 500
            // milliseconds".
            bestRep += "$totalMillis days"
        }

        totalMillis = remainder

        remainder = totalMillis % millisInHour
        totalMillis /= millisInHour
        if (totalMillis > 0) {
            bestRep += " $totalMillis hours"
        }

        totalMillis = remainder

        remainder = totalMillis % millisInMinute
        totalMillis /= millisInMinute
        if (totalMillis > 0) {
            bestRep += " $totalMillis minutes"
        }

        totalMillis = remainder

        remainder = totalMillis % millisInSecond
        totalMillis /= millisInSecond
        if (totalMillis > 0) {
            bestRep += " $totalMillis seconds"
        }

        totalMillis = remainder

        // A negative total yields no positive part at any step, so the result is an empty string.
        if (totalMillis > 0) {
            bestRep += " $totalMillis milliseconds"
        }

        return bestRep
    }
}
