/*
 * Keeps one lazily created CrashReporter: the first get() builds it from the instances returned by
 * the other providers, and every later call returns that same object.
 */
package ir.dorravo.internal.sentry

import ir.dorravo.internal.ServerConfig_Provider
import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.network.NetworkCourier_Provider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object CrashReporter_Provider : Provider<CrashReporter> {
    private lateinit var instance: CrashReporter
    override fun get(): CrashReporter {
        // Dependencies are fetched only on this first call, so their providers are first touched
        // when a CrashReporter is first needed.
        if (!::instance.isInitialized)
            instance = CrashReporter(
                Context_Provider.get(),
                NetworkCourier_Provider.get(),
                ApplicationInfoHelper_Provider.get(),
                DeviceInfoHelper_Provider.get(),
                AdvertisingInfoProvider_Provider.get(),
                ReportDataProvider_Provider.get(),
                ServerConfig_Provider.get()
            )
        return instance
    }
}
