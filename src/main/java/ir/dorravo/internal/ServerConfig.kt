/*
 * Keeps the server-sent SDK config and the time it was last fetched in persistent storage, and
 * refreshes that config on demand. checkConfigStatus either starts a network fetch through the
 * courier when the stored config is older than its own update interval, or signals the lifecycle
 * at once. Both the success and failure callbacks also end by signalling the lifecycle, so callers
 * waiting on configUpdated proceed either way.
 */
package ir.dorravo.internal

import ir.dorravo.internal.Mlog
import ir.dorravo.internal.server.NetworkCourier
import ir.dorravo.utils.common.Time
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.utils.common.days
import ir.dorravo.utils.common.minutes
import ir.dorravo.utils.common.now
import ir.dorravo.utils.common.seconds
import java.util.concurrent.TimeUnit

/**
 * Manager of SDK config that is sent from the server
 */
internal class ServerConfig(
    private val metrixGlobalLifecycle: MetrixGlobalLifecycle,
    private val networkCourier: NetworkCourier,
    metrixStorage: MetrixStorage
) {

    /**
     * Persisted under "sdk_config"; until a fetch succeeds it holds the ServerConfigModel
     * defaults, and only configReceived replaces it.
     */
    var config: ServerConfigModel by metrixStorage.storedObject(
        "sdk_config", ServerConfigModel(), ServerConfigModel::class.java
    )
        private set

    /**
     * Starts at zero milliseconds, so on a first run the computed age is the whole current time,
     * which exceeds the default three-day interval and triggers a fetch.
     */
    private var configLastUpdateTime: Time by metrixStorage.storedObject(
        "config_last_update_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java
    )

    private var configRequested = false

    private fun requestForConfig() {
        Mlog.debug(
            "Config",
            "Requesting for SDK Config",
            "Last update time" to configLastUpdateTime
        )
        // Set before the call, so checkConfigStatus returns early from this point on; no shown
        // code clears it.
        configRequested = true
        callBy(
            networkCourier.getSDKConfig(),
            {
                Mlog.debug(
                    "Config",
                    "New SDK config retrieved",
                    "Config" to it.config
                )
                configReceived(it.config)
            },
            {
                Mlog.error(
                    "Config",
                    "Failed to retrieve SDK config",
                    it
                )
                // On failure the stored config and timestamp are left unchanged, but the lifecycle
                // is still signalled.
                metrixGlobalLifecycle.configUpdated()
            })
    }

    private fun configReceived(newConfig: ServerConfigModel) {
        config = newConfig
        configLastUpdateTime = now()
        metrixGlobalLifecycle.configUpdated()
    }

    // Requests a new config once it is older than the configured update interval
    fun checkConfigStatus() {
        if (configRequested) {
            return
        }
        // Compares against the stored config's own interval: with a last update at day 10 and a
        // three-day interval, a fetch is requested at any time after day 13.
        if (now() - configLastUpdateTime > config.configUpdateInterval) {
            requestForConfig()
        } else {
            metrixGlobalLifecycle.configUpdated()
        }
    }

    companion object {
        const val MAX_PENDING_EVENTS_PREFIX = "maxPendingEventsForType"
        const val DEFAULT_MAX_PENDING_SESSION_START_EVENTS = 200
        const val DEFAULT_MAX_PENDING_SESSION_STOP_EVENTS = 200
        const val DEFAULT_MAX_PENDING_CUSTOM_EVENTS = 500
        const val DEFAULT_MAX_PENDING_REVENUES = 500
        const val DEFAULT_MAX_PENDING_METRIX_MESSAGE_EVENTS = 200
        const val DEFAULT_SDK_ENABLED = true
        const val DEFAULT_MAX_EVENT_ATTRIBUTES_COUNT = 50
        const val DEFAULT_MAX_EVENT_ATTRIBUTES_LENGTH = 512
        const val DEFAULT_EVENTS_POST_TRIGGER_COUNT = 100
        const val DEFAULT_SENTRY_DSN = "SENTRY_DSN_PLACEHOLDER"
        val DEFAULT_CONFIG_UPDATE_INTERVAL = 3L.days()
        val DEFAULT_SESSION_END_THRESHOLD = 3L.seconds()
        val DEFAULT_EVENTS_POST_THROTTLE_TIME = 30L.minutes()
    }
}
