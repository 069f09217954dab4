/*
 * Supplies the memory, emulator and screen-resolution values that CrashReporter puts in its device
 * context. The memory snapshot is read once, on the first memory getter call, and then cached. All
 * three memory getters therefore report that same snapshot, and if reading it throws, all three
 * return null.
 */
package ir.dorravo.internal.sentry

import android.app.ActivityManager
import android.content.Context
import android.os.Build

import ir.dorravo.internal.utils.EmulatorDetector
import ir.dorravo.internal.utils.common.DeviceInfoHelper

class ReportDataProvider(
    private val context: Context,
    private val deviceInfoHelper: DeviceInfoHelper,
) {

    private val activityManager: ActivityManager? by lazy {
        context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    }

    private val deviceMemoryInfoModel: MemoryInfo? by lazy {
        getDeviceMemoryInfo()
    }

    private fun getDeviceMemoryInfo(): MemoryInfo? {
        return try {
            val memoryInfo = ActivityManager.MemoryInfo()
            // If no ActivityManager is available the call is skipped, and the fields keep their
            // default zero and false values instead of null.
            activityManager?.getMemoryInfo(memoryInfo)
            MemoryInfo(
                total = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    memoryInfo.totalMem
                } else {
                    null
                },
                free = memoryInfo.availMem,
                lowMemory = memoryInfo.lowMemory
            )
        } catch (e: Exception) {
            null
        }
    }

    fun getDeviceTotalMemory(): Long? {
        return deviceMemoryInfoModel?.total
    }

    fun getDeviceFreeMemory(): Long? {
        return deviceMemoryInfoModel?.free
    }

    fun isDeviceLowOnMemory(): Boolean? {
        return deviceMemoryInfoModel?.lowMemory
    }

    fun isEmulator(): Boolean = EmulatorDetector.detectEmulator()

    /**
     * Joins x and y with an asterisk, so 1080 and 2400 give "1080*2400".
     */
    fun getScreenResolution(): String {
        val size = deviceInfoHelper.getScreenSize()
        return "${size.x}*${size.y}"
    }

}
