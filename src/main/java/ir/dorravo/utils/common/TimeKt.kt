@file:JvmName("TimeKt")

package ir.dorravo.utils.common

import java.util.concurrent.TimeUnit
import kotlin.math.pow

// Create a [Time] from a [Long] millisecond value
internal fun Long.millis(): Time = Time(this, TimeUnit.MILLISECONDS)

// Create a [Time] from a [Long] seconds value
internal fun Long.seconds(): Time = Time(this, TimeUnit.SECONDS)

internal fun Long.minutes(): Time = Time(this, TimeUnit.MINUTES)

internal fun Long.hours(): Time = Time(this, TimeUnit.HOURS)

internal fun Long.days(): Time = Time(this, TimeUnit.DAYS)

internal fun nowMillis() = System.currentTimeMillis()

internal fun now() = Time(nowMillis(), TimeUnit.MILLISECONDS)

/**
 * Delay is base^count seconds, e.g. base 2 and count 3 gives 8 seconds.
 */
internal fun secondsExponentialBackoff(base: Int, count: Int) =
    Time(base.toDouble().pow(count.toDouble()).toLong(), TimeUnit.SECONDS)
