package ir.dorravo

import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.ServerConfig
import ir.dorravo.utils.common.Time
import java.util.concurrent.TimeUnit

/*
 * Values of the fetched config, under the names the server config model uses for them; each falls
 * back to ServerConfig's default when absent or unreadable.
 */
internal const val CONFIG_SDK_ENABLED = "sdkEnabled"
internal const val CONFIG_EVENTS_POST_THROTTLE_TIME = "eventsPostThrottleTime"
internal const val CONFIG_EVENTS_POST_TRIGGER_COUNT = "eventsPostTriggerCount"

val MetrixConfig.sdkEnabled: Boolean
    get() = config[CONFIG_SDK_ENABLED]?.toBooleanStrictOrNull() ?: ServerConfig.DEFAULT_SDK_ENABLED

fun MetrixConfig.isSendingEnabled(): Boolean = sdkEnabled

/** The wait after the last WHENEVER message before a parcel is sent (config value in milliseconds). */
fun MetrixConfig.parcelDebounceTime(): Time =
    config[CONFIG_EVENTS_POST_THROTTLE_TIME]?.toLongOrNull()?.let { Time(it, TimeUnit.MILLISECONDS) }
        ?: ServerConfig.DEFAULT_EVENTS_POST_THROTTLE_TIME

/** Every this many WHENEVER messages a parcel is sent. */
fun MetrixConfig.parcelSendInterval(): Int =
    config[CONFIG_EVENTS_POST_TRIGGER_COUNT]?.toIntOrNull() ?: ServerConfig.DEFAULT_EVENTS_POST_TRIGGER_COUNT
