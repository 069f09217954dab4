/*
 * Holds one lazily built ReportDataProvider, created on the first get() from the shared Context
 * and DeviceInfoHelper and returned unchanged on each later call.
 */
package ir.dorravo.internal.sentry

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

object ReportDataProvider_Provider : Provider<ReportDataProvider> {
    private lateinit var instance: ReportDataProvider
    override fun get(): ReportDataProvider {
        if (!::instance.isInitialized)
            instance = ReportDataProvider(
                Context_Provider.get(),
                DeviceInfoHelper_Provider.get()
            )
        return instance
    }
}
