package ir.dorravo.internal.dagger

import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.sentry.CrashReporter
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider

/**
 * The Internal component InternalInitializer registers in MetrixInternals under INTERNAL: the
 * start lifecycle, the crash reporter and the services the internal initializer starts.
 */
internal interface MetrixInternalComponent : MetrixModuleComponent {
    fun globalLifecycle(): MetrixGlobalLifecycle
    fun crashReporter(): CrashReporter
    fun serverConfig(): ServerConfig
    fun advertisingInfoProvider(): AdvertisingInfoProvider
}
