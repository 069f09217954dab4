/*
 * Builds an error report from a throwable and sends it with NetworkCourier to the DSN held in
 * ServerConfig. reportError is the entry point: it calls createCrashModel, which gathers app, OS,
 * device, memory and advertising-id data from the injected helpers. createCrashModel also calls
 * createException, which turns the throwable and its causes into exception entries with stack
 * frames. If gathering the data throws an Exception, an empty SentryCrashModel is sent instead, so
 * a report is still attempted.
 */
package ir.dorravo.internal.sentry

import android.content.Context

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.server.NetworkCourier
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
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.justCall

import java.util.Locale

/**
 * All collaborators are passed in, and CrashReporter_Provider supplies the shared instances.
 */
internal class CrashReporter(
    private val context: Context,
    private val networkCourier: NetworkCourier,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val deviceInfoHelper: DeviceInfoHelper,
    private val advertisingInfoProvider: AdvertisingInfoProvider,
    private val reportDataProvider: ReportDataProvider,
    private val config: ServerConfig
) {

    /**
     * Builds the model first, then passes it with config.config.sentryDSN to sendCrash, and hands
     * the returned call to justCall. A non-null message replaces the throwable's own message in
     * the report.
     */
    fun reportError(e: Throwable, message: String? = null) {
        networkCourier.sendCrash(config.config.sentryDSN, createCrashModel(e, message)).justCall()
    }

    private fun createCrashModel(e: Throwable, customMessage: String? = null): SentryCrashModel {
        // Only Exception is caught, so an Error thrown while collecting the data still escapes to
        // reportError's caller.
        return try {
            // Picks the first non-null of the custom message, the throwable's message and its
            // direct cause's message, else an empty string. For example, with no custom message, a
            // null e.message and a cause message of "timeout", the report message is "timeout".
            val message = customMessage ?: e.message ?: e.cause?.message ?: ""
            // modelFamily is the device model upper-cased with Locale.ENGLISH, so it does not vary
            // with the device locale. Brand, OS version, rooted flag, package name and SDK
            // versions are each read twice: once for the contexts and once for the tags.
            SentryCrashModel(
                message = message,
                release = "1.6.0",
                modules = ModulesModel(
                    metrixVersion = "1.6.0"
                ),
                contexts = ContextModel(
                    metrix = SdkModel(
                        versionName = "1.6.0",
                        versionCode = 100600099
                    ),
                    app = AppModel(
                        appName = context.applicationContext.applicationInfo.name,
                        appVersion = applicationInfoHelper.getApplicationVersion(),
                        appVersionCode = applicationInfoHelper.getApplicationVersionCode(),
                        appPackageName = context.applicationContext.packageName,
                        targetSdkVersion = applicationInfoHelper.getApplicationTargetSDKVersion(),
                        minSdkVersion = applicationInfoHelper.getApplicationMinSDKVersion()
                    ),
                    os = OSModel(
                        name = "Android",
                        version = deviceInfoHelper.getOSVersion(),
                        sdkVersion = deviceInfoHelper.getOSVersionCode(),
                        rooted = deviceInfoHelper.isRooted()
                    ),
                    device = DeviceModel(
                        model = deviceInfoHelper.getDeviceModel(),
                        modelFamily = deviceInfoHelper.getDeviceModel()?.uppercase(Locale.ENGLISH),
                        architecture = deviceInfoHelper.getCpuAbiFromSupportedAbis(),
                        manufacturer = deviceInfoHelper.getDeviceManufacturer(),
                        orientation = deviceInfoHelper.getScreenOrientation(),
                        brand = deviceInfoHelper.getDeviceBrand(),
                        memorySize = reportDataProvider.getDeviceTotalMemory(),
                        freeMemory = reportDataProvider.getDeviceFreeMemory(),
                        lowMemory = reportDataProvider.isDeviceLowOnMemory(),
                        simulator = reportDataProvider.isEmulator(),
                        screenDensity = deviceInfoHelper.getScreenDensity(),
                        screenResolution = reportDataProvider.getScreenResolution()
                    ),
                    user = UserModel(
                        adId = advertisingInfoProvider.advertisingInfo?.advertisingId,
                    )
                ),
                tags = TagsModel(
                    brand = deviceInfoHelper.getDeviceBrand(),
                    packageName = context.applicationContext.packageName,
                    targetSDKVersion = applicationInfoHelper.getApplicationTargetSDKVersion(),
                    minSDKVersion = applicationInfoHelper.getApplicationMinSDKVersion(),
                    environment = environment().toString(),
                    level = "error",
                    os = deviceInfoHelper.getOSVersion(),
                    rooted = deviceInfoHelper.isRooted()
                ),
                exception = createException(e)
            )
        } catch (e: Exception) {
            // fall back to an empty report if collecting the data fails
            SentryCrashModel()
        }
    }

    /**
     * Lists the throwable first, then its causes from outermost to innermost.
     */
    private fun createException(throwable: Throwable): List<ExceptionModel> {
        // the throwable itself plus at most four of its causes
        val throwableList = mutableListOf(throwable)
        var cause = throwable.cause

        // The size cap also ends the walk on a cause chain that loops back on itself, which would
        // otherwise never reach null. For example, A caused by B caused by C gives the three
        // entries A, B, C, while a chain of seven keeps only the first five.
        while (cause != null && throwableList.size < 5) {
            throwableList.add(cause)
            cause = cause.cause
        }

        // Each frame copies the class name, method name and line number from its
        // StackTraceElement. The type is the canonical class name, which is null for anonymous or
        // local classes.
        return throwableList.map {
            ExceptionModel(
                type = it.javaClass.canonicalName,
                value = it.message,
                stacktrace = StackTraceModel(
                    frames = it.stackTrace.map { element ->
                        FrameModel(
                            filename = element.className,
                            module = element.className,
                            inApp = element.isNativeMethod,
                            function = element.methodName,
                            lineNumber = element.lineNumber,
                        )
                    }
                )
            )
        }
    }

    private fun environment() = Environment.STABLE

    enum class Environment {
        DEVELOPMENT, ALPHA, BETA, STABLE;

        /**
         * Lower-cases the constant name, so STABLE becomes the tag value "stable".
         */
        override fun toString(): String {
            return name.lowercase(Locale.getDefault())
        }
    }

    companion object

}
