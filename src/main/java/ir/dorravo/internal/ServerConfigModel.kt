package ir.dorravo.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.common.Time

/**
 * Model class representing Metrix server config
 */
@JsonClass(generateAdapter = true)
data class ServerConfigModel(
    @Json(name = "maxPendingEventsForTypeSessionStart")
    val maxPendingSessionStart: Int = ServerConfig.DEFAULT_MAX_PENDING_SESSION_START_EVENTS,
    @Json(name = "maxPendingEventsForTypeSessionStop")
    val maxPendingSessionStop: Int = ServerConfig.DEFAULT_MAX_PENDING_SESSION_STOP_EVENTS,
    @Json(name = "maxPendingEventsForTypeCustom")
    val maxPendingCustom: Int = ServerConfig.DEFAULT_MAX_PENDING_CUSTOM_EVENTS,
    @Json(name = "maxPendingEventsForTypeRevenue")
    val maxPendingRevenue: Int = ServerConfig.DEFAULT_MAX_PENDING_REVENUES,
    @Json(name = "maxPendingEventsForTypeMetrixMessage")
    val maxPendingMetrixMessage: Int = ServerConfig.DEFAULT_MAX_PENDING_METRIX_MESSAGE_EVENTS,
    @Json(name = "sdkEnabled")
    val sdkEnabled: Boolean = ServerConfig.DEFAULT_SDK_ENABLED,
    @Json(name = "configUpdateInterval")
    val configUpdateInterval: Time = ServerConfig.DEFAULT_CONFIG_UPDATE_INTERVAL,
    @Json(name = "maxEventAttributesCount")
    val maxEventAttributesCount: Int = ServerConfig.DEFAULT_MAX_EVENT_ATTRIBUTES_COUNT,
    @Json(name = "maxEventAttributesKeyValueLength")
    val maxEventAttributesLength: Int = ServerConfig.DEFAULT_MAX_EVENT_ATTRIBUTES_LENGTH,
    @Json(name = "sessionEndThreshold")
    val sessionEndThreshold: Time = ServerConfig.DEFAULT_SESSION_END_THRESHOLD,
    @Json(name = "sentryDSN")
    val sentryDSN: String = ServerConfig.DEFAULT_SENTRY_DSN,
    @Json(name = "eventsPostThrottleTime")
    val eventsPostThrottleTime: Time = ServerConfig.DEFAULT_EVENTS_POST_THROTTLE_TIME,
    @Json(name = "eventsPostTriggerCount")
    val eventsPostTriggerCount: Int = ServerConfig.DEFAULT_EVENTS_POST_TRIGGER_COUNT
)
