/*
 * Keeps the user id, the custom user id and the automation user id the server gave, persisted in
 * MetrixStorage. captureUserId posts the device's identifiers to the server and hands the reply
 * to UserIdCaptureHandler, or a failure to UserIdFetchErrorHandler. A listener set here gets the
 * user id on the main thread once it is captured, at once if it already was.
 */
package ir.dorravo

import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.network.NetworkCourier
import ir.dorravo.tasks.UserIdCapturerTaskOptions
import ir.dorravo.utils.AdvertisingInfoFetcher
import ir.dorravo.utils.DeviceInfoHelper
import ir.dorravo.utils.SimInfoHelper
import ir.dorravo.utils.common.DeviceIdHelper
import ir.dorravo.utils.common.callBy
import ir.dorravo.utils.oaid.OpenDeviceIdentifierClient

class UserIdProvider internal constructor(
    metrixStorage: MetrixStorage,
    val lifecycle: CoreLifecycle,
    private val taskScheduler: TaskScheduler,
    private val networkCourier: NetworkCourier,
    private val deviceIdHelper: DeviceIdHelper,
    private val advertisingInfoFetcher: AdvertisingInfoFetcher,
    private val openDeviceIdentifierClient: OpenDeviceIdentifierClient,
    private val deviceInfoHelper: DeviceInfoHelper,
    private val simInfoHelper: SimInfoHelper
) {
    var userId: String by metrixStorage.storedObject("user_id", "", String::class.java)
    var customUserId: String by metrixStorage.storedObject("custom_user_id", "", String::class.java)
    var automationUserId: String by metrixStorage.storedObject("automation_user_id", "", String::class.java)

    var userIdListener: UserIdListener? = null
        set(value) {
            field = value
            value?.let { lifecycle.waitForUserIdCapture(UserIdUiDispatcher(it, this)) }
        }

    fun updateCustomUserId(customUserId: String) {
        this.customUserId = customUserId
        taskScheduler.scheduleTask(UserIdCapturerTaskOptions.INSTANCE)
    }

    fun captureUserId(result: TaskResult) {
        advertisingInfoFetcher.fetchAdvertisingInfo()
        val identification = IdentificationModel(
            androidId = deviceIdHelper.getAndroidId(),
            advertisingId = advertisingInfoFetcher.advertisingInfo?.advertisingId,
            oaid = openDeviceIdentifierClient.fetchOaidInfo().oaid,
            imei = deviceInfoHelper.getImei(),
            imsi = simInfoHelper.getImsi(),
            wifiMacAddress = deviceInfoHelper.getWifiMacAddress(),
            customUserId = customUserId.takeIf { it.isNotEmpty() }
        )
        networkCourier.api.captureUserId(identification).callBy(
            onResponse = UserIdCaptureHandler(this, result),
            onFailure = UserIdFetchErrorHandler(result)
        )
    }
}
