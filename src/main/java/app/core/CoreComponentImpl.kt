/*
 * Exposes the core dependency graph through CoreComponent. Each accessor returns the result of the
 * matching *_Provider.get() call, and the component holds no fields of its own. Setup runs in this
 * order: Factory.builder() makes a Builder, coreModule stores the given module in the process-wide
 * CoreModuleHolder, and the companion Builder.create() returns a new component. The module reaches
 * other code only through that shared holder, so it must be stored before anything reads
 * CoreModuleHolder.instance.
 */
package app.core

import android.content.Context

import ir.dorravo.network.NetworkCourier

import ir.dorravo.utils.AdvertisingInfoFetcher
import device.network.ConnectionInfoProvider
import ir.dorravo.utils.DeviceInfoHelper
import device.network.LocationProvider
import ir.dorravo.utils.SimInfoHelper

import injection.Injector

import ir.dorravo.AppManifest
import ir.dorravo.Authentication
import ir.dorravo.Authentication_Provider
import ir.dorravo.UserConfiguration
import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.UserIdProvider
import ir.dorravo.UserIdProvider_Provider
import ir.dorravo.AppManifest_Provider
import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.CoreLifecycle_Provider
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.internal.EngineRegistry_Provider
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixConfig_Provider
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.MetrixStorage_Provider
import ir.dorravo.internal.messaging.message.MessageCourier
import ir.dorravo.internal.messaging.message.MessageCourier_Provider
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.internal.messaging.message.MessageRegistry_Provider
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.message.MessageStore_Provider
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.messaging.stamp.StampRegistry_Provider
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.internal.task.TaskScheduler_Provider
import ir.dorravo.messaging.MessageRegistrar_Provider
import ir.dorravo.messaging.MessageCourierHolder_Provider
import ir.dorravo.messaging.StampRegistrar_Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.tasks.ParcelPosterTask
import ir.dorravo.utils.AdvertisingInfoFetcher_Provider
import ir.dorravo.utils.DeviceInfoHelper_Provider
import ir.dorravo.utils.LocationProvider_Provider
import ir.dorravo.utils.ConnectionInfoProvider_Provider
import ir.dorravo.utils.SimInfoHelper_Provider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper as CommonDeviceInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider as CommonDeviceInfoHelper_Provider
import ir.dorravo.utils.common.DeviceIdHelper
import ir.dorravo.utils.common.DeviceIdHelper_Provider
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.internal.utils.common.ManifestReader_Provider

import messaging.setup.MessageCourierHolder
import messaging.setup.MessageRegistrar
import messaging.setup.StampRegistrar

/**
 * Being internal, it can only be constructed inside its own module; callers outside use the
 * CoreComponent type that Builder.create() returns.
 */
internal class CoreComponentImpl : CoreComponent {
    /**
     * Like every accessor below, this passes the call straight to its provider, so whether
     * repeated calls share one instance is decided by that provider's get().
     */
    override fun context(): Context {
        return Context_Provider.get()
    }

    override fun coreLifecycle(): CoreLifecycle {
        return CoreLifecycle_Provider.get()
    }

    override fun metrixMoshi(): MetrixMoshi {
        return MetrixMoshi_Provider.get()
    }

    override fun metrixStorage(): MetrixStorage {
        return MetrixStorage_Provider.get()
    }

    override fun networkCourier(): NetworkCourier {
        return NetworkCourier_Provider.get()
    }

    override fun applicationInfoHelper(): ApplicationInfoHelper {
        return ApplicationInfoHelper_Provider.get()
    }

    /**
     * Returns the internal.utils.common DeviceInfoHelper under the CommonDeviceInfoHelper alias,
     * so it can sit beside the ir.dorravo.utils DeviceInfoHelper returned by deviceInfoHelper();
     * the two are distinct types.
     */
    override fun commonDeviceInfoHelper(): CommonDeviceInfoHelper {
        return CommonDeviceInfoHelper_Provider.get()
    }

    override fun manifestReader(): ManifestReader {
        return ManifestReader_Provider.get()
    }

    override fun taskScheduler(): TaskScheduler {
        return TaskScheduler_Provider.get()
    }

    override fun appManifest(): AppManifest {
        return AppManifest_Provider.get()
    }

    override fun stampRegistry(): StampRegistry {
        return StampRegistry_Provider.get()
    }

    override fun stampRegistrar(): StampRegistrar {
        return StampRegistrar_Provider.get()
    }

    override fun connectionInfoProvider(): ConnectionInfoProvider {
        return ConnectionInfoProvider_Provider.get()
    }

    override fun deviceIdHelper(): DeviceIdHelper {
        return DeviceIdHelper_Provider.get()
    }

    override fun deviceInfoHelper(): DeviceInfoHelper {
        return DeviceInfoHelper_Provider.get()
    }

    override fun simInfoHelper(): SimInfoHelper {
        return SimInfoHelper_Provider.get()
    }

    override fun userConfiguration(): UserConfiguration {
        return UserConfiguration_Provider.get()
    }

    override fun locationProvider(): LocationProvider {
        return LocationProvider_Provider.get()
    }

    override fun messageCourier(): MessageCourier {
        return MessageCourier_Provider.get()
    }

    override fun advertisingInfoFetcher(): AdvertisingInfoFetcher {
        return AdvertisingInfoFetcher_Provider.get()
    }

    override fun engineRegistry(): EngineRegistry {
        return EngineRegistry_Provider.get()
    }

    override fun messageRegistry(): MessageRegistry {
        return MessageRegistry_Provider.get()
    }

    override fun messageStore(): MessageStore {
        return MessageStore_Provider.get()
    }

    override fun messageRegistrar(): MessageRegistrar {
        return MessageRegistrar_Provider.get()
    }

    /**
     * Implements messageSender() with a MessageCourierHolder from MessageCourierHolder_Provider,
     * not the MessageCourier that messageCourier() returns.
     */
    override fun messageSender(): MessageCourierHolder {
        return MessageCourierHolder_Provider.get()
    }

    override fun userIdProvider(): UserIdProvider {
        return UserIdProvider_Provider.get()
    }

    override fun metrixConfig(): MetrixConfig {
        return MetrixConfig_Provider.get()
    }

    override fun authentication(): Authentication {
        return Authentication_Provider.get()
    }

    /**
     * This is the only override that takes an argument; it fills nothing itself and passes the
     * task to Injector.inject.
     */
    override fun inject(task: ParcelPosterTask) {
        Injector.inject(task)
    }

    /**
     * Builder keeps no state. coreModule writes the global holder and returns this for chaining,
     * while create() is a companion member, called as Builder.create() and not on the chained
     * instance. For example, Factory.builder().coreModule(CoreModule(context)) and then
     * Builder.create().
     */
    class Builder {
        /**
         * A second call replaces the earlier module for every later reader of the holder.
         */
        fun coreModule(coreModule: CoreModule): Builder {
            CoreModuleHolder.instance = coreModule
            return this
        }

        companion object {
            /**
             * Never checks that coreModule ran; a missing module surfaces only when
             * CoreModuleHolder.instance is first read, as Kotlin's uninitialized lateinit error.
             */
            fun create(): CoreComponentImpl {
                return CoreComponentImpl()
            }
        }
    }

    class Factory {
        companion object {
            /**
             * Each call returns a fresh Builder, but they all write the same holder slot.
             */
            fun builder(): Builder {
                return Builder()
            }
        }
    }
}
