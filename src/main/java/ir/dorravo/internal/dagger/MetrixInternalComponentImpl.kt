/*
 * Maps the internal component's four accessors onto the provider objects for the lifecycle, crash
 * reporter, server config and advertising info, so whoever holds the component gets what those
 * providers hand out.
 */
package ir.dorravo.internal.dagger

import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixGlobalLifecycle_Provider
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.ServerConfig_Provider
import ir.dorravo.internal.sentry.CrashReporter
import ir.dorravo.internal.sentry.CrashReporter_Provider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider

/**
 * Holds no state of its own: every accessor forwards to a provider's shared instance.
 */
internal class MetrixInternalComponentImpl : MetrixInternalComponent {
    override fun globalLifecycle(): MetrixGlobalLifecycle {
        // The provider builds its lifecycle on the first call, so every later call returns the
        // same milestones.
        return MetrixGlobalLifecycle_Provider.get()
    }

    override fun crashReporter(): CrashReporter {
        return CrashReporter_Provider.get()
    }

    override fun serverConfig(): ServerConfig {
        return ServerConfig_Provider.get()
    }

    override fun advertisingInfoProvider(): AdvertisingInfoProvider {
        return AdvertisingInfoProvider_Provider.get()
    }
}
