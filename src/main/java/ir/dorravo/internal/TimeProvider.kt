package ir.dorravo.internal

import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.hours
import ir.dorravo.internal.Mlog
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class TimeProvider @Inject constructor(
    metrixStorage: MetrixStorage
) {
    /**
     * The offset is persisted, so it survives restarts; until the server is first seen it is zero
     * and local time is used as is.
     */
    private var serverDifferenceTime: Time by metrixStorage.storedObject(
        "server_time_difference",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    /**
     * Add server difference time to given time
     * It will make the input time normalized to server time
     */
    fun normalizeTime(time: Time) = time + serverDifferenceTime

    fun normalizeTime(time: Long, unit: TimeUnit) =
        Time(time, unit) + serverDifferenceTime

    fun normalizeTime(time: Int, unit: TimeUnit) =
        Time(time, unit) + serverDifferenceTime

    /**
     * serverTime must be taken as close to the server's response as possible, since any delay
     * before this call becomes part of the offset.
     */
    fun updateServerTimeDifference(serverTime: Time) {
        Mlog.trace(
            "Config",
            "Updating server time difference.",
            "Server time" to serverTime
        )
        val timeDiff =
            Time(serverTime.toMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        // Drifts under one hour count as none, so a 30 minute drift clears a stored offset and
        // local time is used as is.
        if (timeDiff.abs() >= 1L.hours()) {
            serverDifferenceTime = timeDiff
        } else serverDifferenceTime = Time(0, TimeUnit.MILLISECONDS)
    }

    /**
     * Server-adjusted wall clock; for example a stored offset of +2 h adds 7,200,000 ms to the
     * device time.
     */
    fun nowMillis() = System.currentTimeMillis() + serverDifferenceTime.toMillis()

    fun now(): Time = Time(nowMillis(), TimeUnit.MILLISECONDS)
}
