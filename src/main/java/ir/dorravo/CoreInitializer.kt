package ir.dorravo

import android.content.Context
import app.core.CoreComponentImpl
import app.core.CoreModule
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.ServerConfig_Provider
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.messaging.PostOffice_Provider
import ir.dorravo.tasks.ConfigFetchTaskOptions
import ir.dorravo.tasks.UserIdCapturerTaskOptions

/**
 * Brings up the Core component: the app's keys, the message and stamp types, crash capture, then
 * (on the cpu thread) the post office and the config and user id tasks.
 */
internal class CoreInitializer : MetrixComponentInitializer() {
    private lateinit var coreComponent: CoreComponent

    override fun preInitialize(context: Context) {
        CoreComponentImpl.Factory.builder().coreModule(CoreModule(context))
        coreComponent = CoreComponentImpl.Builder.create()

        // Without the app's keys nothing can be sent, so Core stops here and is not registered.
        val appManifest = coreComponent.appManifest()
        MetrixInternals.appId = appManifest.appId ?: throw MetrixException(
            "Unable to find the app id: add it to the application's AndroidManifest.xml " +
                    "as <meta-data android:name=\"${AppManifest.APP_ID_KEY}\" android:value=\"YOUR_APP_ID\" />"
        )
        MetrixInternals.apiKey = appManifest.apiKey ?: throw MetrixException(
            "Unable to find the API key: add it to the application's AndroidManifest.xml " +
                    "as <meta-data android:name=\"${AppManifest.API_KEY_KEY}\" android:value=\"YOUR_API_KEY\" />"
        )

        // Before anything builds a NetworkCourier, whose Retrofit takes the Moshi it finds then.
        coreComponent.metrixMoshi().enhance { MoshiParcelModule.registerParcelAdapter(this) }
        coreComponent.messageRegistrar().registerMessages()
        coreComponent.stampRegistrar().registerStamps()

        MetrixInternals.registerComponent(MetrixInternals.CORE, CoreComponent::class.java, coreComponent)
        UncaughtExceptions.installHandler()
        coreComponent.coreLifecycle().preInitComplete()
    }

    override fun postInitialize(context: Context) {
        // Building the post office subscribes its send triggers.
        PostOffice_Provider.get()
        val taskScheduler = coreComponent.taskScheduler()
        taskScheduler.scheduleTask(ConfigFetchTaskOptions(ServerConfig_Provider.get().config.configUpdateInterval))
        if (coreComponent.userIdProvider().userId.isEmpty()) {
            taskScheduler.scheduleTask(UserIdCapturerTaskOptions.INSTANCE)
        }
    }
}
