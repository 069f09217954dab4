package ir.dorravo.internal

import android.content.Context
import app.core.CoreComponentImpl
import app.core.CoreModule
import ir.dorravo.internal.dagger.MetrixInternalComponent
import ir.dorravo.internal.dagger.MetrixInternalComponentImpl
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.utils.log.LogcatLogHandler

/**
 * First of METRIX_COMPONENTS: brings up what every other component relies on (the context holder,
 * logging, the start lifecycle, crash reporting and the server config).
 */
internal class InternalInitializer : MetrixComponentInitializer() {
    private lateinit var component: MetrixInternalComponent

    override fun preInitialize(context: Context) {
        CoreComponentImpl.Factory.builder().coreModule(CoreModule(context))
        Mlog.addHandler(LogcatLogHandler())
        component = MetrixInternalComponentImpl()
        MetrixInternals.registerComponent(MetrixInternals.INTERNAL, MetrixInternalComponent::class.java, component)
    }

    override fun postInitialize(context: Context) {
        // Installed after Core's UncaughtExceptions, so SDK crashes are caught here first and app
        // crashes pass on through UncaughtExceptions to the app's own handler.
        Thread.setDefaultUncaughtExceptionHandler(MetrixExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))
        // Post-init already runs on the SDK thread; binding the advertising-id service blocks, so it
        // hops to the io threads to keep the SDK thread free.
        ioExecutor().execute { component.advertisingInfoProvider().loadAdvertisingInfo() }
        component.serverConfig().checkConfigStatus()
    }
}
