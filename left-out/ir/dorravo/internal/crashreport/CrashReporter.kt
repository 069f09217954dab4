/*
 * Builds a crash report from a Throwable plus app, OS, device and user details read through
 * ApplicationInfoHelper and DeviceInfoHelper, and passes it with the configured sentryDSN to
 * NetworkCourier. report assembles the SentryCrashModel and hands the exception chain to
 * buildExceptionModels, which turns the throwable and up to four of its causes into
 * ExceptionModels with one FrameModel per stack element. If building the model throws an
 * Exception, a no-argument SentryCrashModel is sent in its place, so report still sends something.
 * ReleaseStage supplies the lowercase release-channel tag.
 */
package ir.dorravo.internal.crashreport

import android.content.Context

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.network.NetworkCourier
import ir.dorravo.internal.sentry.model.AppModel
import ir.dorravo.internal.sentry.model.ContextModel
import ir.dorravo.internal.sentry.model.DeviceModel
import ir.dorravo.internal.sentry.model.ExceptionModel
import ir.dorravo.internal.sentry.model.FrameModel
import ir.dorravo.internal.sentry.model.ModulesModel
import ir.dorravo.internal.sentry.model.OSModel
import ir.dorravo.internal.sentry.model.SdkModel
import ir.dorravo.internal.sentry.model.SentryCrashModel
import ir.dorravo.internal.sentry.model.StackTraceModel
import ir.dorravo.internal.sentry.model.TagsModel
import ir.dorravo.internal.sentry.model.UserModel
import ir.dorravo.utils.ApplicationInfoHelper
import ir.dorravo.utils.DeviceInfoHelper
import ir.dorravo.utils.rx.justDo

import java.util.Locale

import javax.inject.Inject

class CrashReporter @Inject constructor(
    val context: Context,
    val networkCourier: NetworkCourier,
    val applicationInfoHelper: ApplicationInfoHelper,
    val deviceInfoHelper: DeviceInfoHelper,
    val config: ServerConfig
) {
    fun report(t: Throwable, tag: String?) {

        // The key is read before the model is built, so the later send gets it on both the normal
        // and the fallback path.
        val sentryKey = config.config.sentryDSN

        // Only Exception subclasses thrown by the helpers or the model constructors are caught
        // here; an Error thrown while building propagates out of report, and nothing is sent.
        val crashReportData = try {
            // Takes the first non-null of tag, the throwable's message and its direct cause's
            // message, else an empty string; e.g. tag null, t.message null, cause message
            // "timeout" gives "timeout".
            val message = tag ?: t.message ?: t.cause?.message ?: ""
            SentryCrashModel(
                message = message,
                messageSDKVersion = "1.2.0-beta2",
                modules = ModulesModel("1.2.0-beta2"),
                context = ContextModel(
                    sdk = SdkModel("1.2.0-beta2", 100200052, "unity"),
                    app = AppModel(
                        appName = context.applicationContext.applicationInfo.name,
                        appVersion = applicationInfoHelper.getApplicationVersion(),
                        appVersionCode = applicationInfoHelper.getApplicationVersionCode(),
                        packageName = context.applicationContext.packageName,
                        appTargetSDKVersion = applicationInfoHelper.getApplicationTargetSDKVersion(),
                        appMinSDKVersion = applicationInfoHelper.getApplicationMinSDKVersion()
                    ),
                    os = OSModel(
                        osName = "Android",
                        osVersion = deviceInfoHelper.getOSVersion(),
                        osVersionCode = deviceInfoHelper.getOSVersionCode(),
                        isRooted = deviceInfoHelper.isRooted()
                    ),
                    device = DeviceModel(
                        deviceSimpleName = deviceInfoHelper.getDeviceModel(),
                        deviceModel = deviceInfoHelper.getDeviceModel()?.toUpperCase(Locale.ENGLISH),
                        cpuAbi = deviceInfoHelper.getCpuAbiFromSupportedAbis(),
                        deviceManufacturer = deviceInfoHelper.getDeviceManufacturer(),
                        deviceOrientation = deviceInfoHelper.getScreenOrientation(),
                        deviceBrand = deviceInfoHelper.getDeviceBrand(),
                        deviceMemory = deviceInfoHelper.getDeviceTotalMemory(),
                        deviceFreeMemory = deviceInfoHelper.getDeviceFreeMemory(),
                        deviceLowMemory = deviceInfoHelper.isDeviceLowOnMemory(),
                        isEmulator = deviceInfoHelper.isEmulator,
                        deviceResolutionDensityScale = deviceInfoHelper.getScreenDensity(),
                        deviceScreenSize = deviceInfoHelper.getScreenResolution()
                    ),
                    user = UserModel(
                        gaid = deviceInfoHelper.getAdvertisingInfo().advertisingId,
                        deviceId = deviceInfoHelper.getAndroidId()
                    )
                ),
                tags = TagsModel(
                    device = deviceInfoHelper.getDeviceBrand(),
                    appVersion = applicationInfoHelper.getApplicationVersion(),
                    playerVersion = "unity",
                    playerTarget = applicationInfoHelper.getApplicationTargetSDKVersion(),
                    playerMinimum = applicationInfoHelper.getApplicationMinSDKVersion(),
                    releaseChannel = ReleaseStage.BETA.toString(),
                    installerSource = "error",
                    osVersion = deviceInfoHelper.getOSVersion(),
                    rooted = deviceInfoHelper.isRooted()
                ),
                exceptions = buildExceptionModels(t)
            )
        } catch (e: Exception) {
            SentryCrashModel()
        }
        // Reached on both paths, with either the full model or the no-argument fallback; the
        // returned value is handed to justDo.
        networkCourier.sendCrashReport(sentryKey, crashReportData).justDo()
    }


    /**
     * Returns one ExceptionModel per throwable, outermost first, then each successive cause.
     */
    fun buildExceptionModels(t: Throwable): List<ExceptionModel> {
        val throwableList = mutableListOf(t)
        // Counts the starting throwable, so at most four causes are added: for a chain t→A→B→C→D→E
        // the list is t, A, B, C, D.
        val depth = 5
        var cause = t.cause
        // Stops at the first null cause or at the cap; the cap also bounds the loop if a cause
        // chain refers back to an earlier throwable.
        while (cause != null && throwableList.size < depth) {
            throwableList.add(cause)
            cause = cause.cause
        }
        // The list size is only a capacity hint; the entries come from the forEach below.
        return buildList(throwableList.size) {
            throwableList.forEach { throwable ->
                add(
                    ExceptionModel(
                        type = throwable.javaClass.canonicalName,
                        value = throwable.message,
                        stacktrace = StackTraceModel(
                            frames = buildList(throwable.stackTrace.size) {
                                // Frames keep stackTrace order, index 0 being the innermost call
                                // where the throwable was created.
                                throwable.stackTrace.forEach { stackTraceElement ->
                                    add(
                                        FrameModel(
                                            absPath = stackTraceElement.className,
                                            method = stackTraceElement.methodName,
                                            isNative = stackTraceElement.isNativeMethod,
                                            fileName = stackTraceElement.fileName,
                                            lineNno = stackTraceElement.lineNumber
                                        )
                                    )
                                }
                            }
                        )
                    )
                )
            }
        }
    }


    /**
     * Only BETA is used by report.
     */
    enum class ReleaseStage {
        DEVELOPMENT,
        ALPHA,
        BETA,
        STABLE;

        /**
         * Lowercases with Locale.ROOT so BETA always gives "beta", whatever the device locale.
         */
        override fun toString(): String {
            return name.toLowerCase(Locale.ROOT)
        }
    }

}
