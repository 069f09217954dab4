package stamps

import ir.dorravo.internal.messaging.stamp.ParcelStamp
import ir.dorravo.utils.DeviceInfoHelper_Provider
import ir.dorravo.utils.LocationProvider_Provider
import ir.dorravo.utils.ConnectionInfoProvider_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider as CommonDeviceInfoHelper_Provider

/**
 * The device a parcel is sent from: model, OS, screen, network type and the address of the last
 * known location. Read afresh on every access of [stampData].
 */
internal object DeviceStamp : ParcelStamp("device") {
    override val stampData: Map<String, Any?>
        get() {
            val commonDeviceInfo = CommonDeviceInfoHelper_Provider.get()
            return mapOf(
                "brand" to commonDeviceInfo.getDeviceBrand(),
                "manufacturer" to commonDeviceInfo.getDeviceManufacturer(),
                "model" to commonDeviceInfo.getDeviceModel(),
                "os" to "android",
                "osVersion" to commonDeviceInfo.getOSVersion(),
                "osVersionCode" to commonDeviceInfo.getOSVersionCode(),
                "screen" to DeviceInfoHelper_Provider.get().getScreenInfo().toMap(),
                "networkType" to ConnectionInfoProvider_Provider.get().getNetworkType().name,
                "location" to LocationProvider_Provider.get().fetchLocationInfo()?.addressInfo?.toMap(),
            )
        }
}
