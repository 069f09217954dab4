/*
 * Lists the accessors through which the core services are reached, one method per service type,
 * plus inject, which fills a ParcelPosterTask instead of returning anything. CoreInitializer uses
 * them in a set order: appManifest for the keys, then metrixMoshi, messageRegistrar and
 * stampRegistrar, then registration, then coreLifecycle. Its postInitialize later calls
 * taskScheduler and userIdProvider.
 */
package ir.dorravo.di

import android.content.Context
import device.network.ConnectionInfoProvider
import device.network.LocationProvider
import ir.dorravo.AppManifest
import ir.dorravo.Authentication
import ir.dorravo.UserConfiguration
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.EngineRegistry
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.messaging.message.MessageCourier
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.internal.messaging.message.MessageStore
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper as CommonDeviceInfoHelper
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.network.NetworkCourier
import ir.dorravo.tasks.ParcelPosterTask
import ir.dorravo.utils.AdvertisingInfoFetcher
import ir.dorravo.utils.DeviceInfoHelper
import ir.dorravo.utils.SimInfoHelper
import ir.dorravo.utils.common.DeviceIdHelper
import messaging.setup.MessageCourierHolder
import messaging.setup.MessageRegistrar
import messaging.setup.StampRegistrar

/**
 * The Core component CoreInitializer registers in MetrixInternals under CORE; tasks and actions
 * reach the core services through it.
 */
internal interface CoreComponent : MetrixModuleComponent {
    fun context(): Context
    fun coreLifecycle(): CoreLifecycle
    /**
     * CoreInitializer adds the parcel adapter to this Moshi before any network courier is built.
     */
    fun metrixMoshi(): MetrixMoshi
    fun metrixStorage(): MetrixStorage
    fun networkCourier(): NetworkCourier
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun commonDeviceInfoHelper(): CommonDeviceInfoHelper
    fun manifestReader(): ManifestReader
    /**
     * CoreInitializer schedules the config fetch through this, using the fetched config's update
     * interval.
     */
    fun taskScheduler(): TaskScheduler
    /**
     * CoreInitializer reads the app id and API key from this before registering; if either is null
     * it throws and the component is never registered.
     */
    fun appManifest(): AppManifest
    fun stampRegistry(): StampRegistry
    fun stampRegistrar(): StampRegistrar
    fun connectionInfoProvider(): ConnectionInfoProvider
    fun deviceIdHelper(): DeviceIdHelper
    fun deviceInfoHelper(): DeviceInfoHelper
    fun simInfoHelper(): SimInfoHelper
    fun userConfiguration(): UserConfiguration
    fun locationProvider(): LocationProvider
    fun messageCourier(): MessageCourier
    fun advertisingInfoFetcher(): AdvertisingInfoFetcher
    fun engineRegistry(): EngineRegistry
    fun messageRegistry(): MessageRegistry
    fun messageStore(): MessageStore
    fun messageRegistrar(): MessageRegistrar
    fun messageSender(): MessageCourierHolder
    /**
     * CoreInitializer schedules the user id capture task only while this provider's stored userId
     * is empty.
     */
    fun userIdProvider(): UserIdProvider
    fun metrixConfig(): MetrixConfig
    /**
     * Authentication is a typealias of SdkSignatureStore, so this returns that store under its
     * other name.
     */
    fun authentication(): Authentication
    fun inject(task: ParcelPosterTask)
}
