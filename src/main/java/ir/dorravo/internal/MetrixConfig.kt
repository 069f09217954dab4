/*
 * Keeps the server's app config as one JSON string in storage and decodes it again on each read.
 * fetchConfig sends the app version name, version code and app id. A response with a body replaces
 * the stored config and reports success. An empty response or a failure asks the task for a retry
 * and keeps the old config.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.network.NetworkCourier
import ir.dorravo.utils.common.callBy

/**
 * The app's config as the server last returned it (a flat map of strings), kept in storage. The
 * `ir.dorravo` extensions `sdkEnabled`, `isSendingEnabled`, `parcelDebounceTime` and
 * `parcelSendInterval` read it.
 */
class MetrixConfig internal constructor(
    private val networkCourier: NetworkCourier,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val moshi: MetrixMoshi,
    metrixStorage: MetrixStorage
) {
    private val mapAdapter: JsonAdapter<Map<String, String>> by lazy {
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
    }

    private var storedConfig: String by metrixStorage.storedObject("app_config", "", String::class.java)

    var config: Map<String, String>
        get() = storedConfig.takeIf { it.isNotEmpty() }?.let { mapAdapter.fromJson(it) } ?: emptyMap()
        private set(value) {
            storedConfig = mapAdapter.toJson(value)
        }

    fun fetchConfig(result: TaskResult) {
        // A missing version name is sent as an empty string and a missing version code as 0.
        networkCourier.api.fetchConfig(
            applicationInfoHelper.getApplicationVersion() ?: "",
            applicationInfoHelper.getApplicationVersionCode()?.toInt() ?: 0,
            MetrixInternals.appId
        ).callBy(
            onResponse = {
                Mlog.debug("Config", "Config received", "Config" to it)
                config = it
                result.success()
            },
            onNoContentResponse = {
                Mlog.warn("Config", "Empty config received, scheduling a retry")
                result.retry()
            },
            onFailure = {
                Mlog.warn("Config", "Fetching config failed, scheduling a retry", it)
                result.retry()
            }
        )
    }
}
