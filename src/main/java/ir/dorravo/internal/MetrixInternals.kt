/*
 * Keeps the SDK's process-wide module registry and settings in one singleton. METRIX_COMPONENTS
 * lists each module's name, the initializer class it is set up through, and the names of the
 * modules it depends on; Core depends on nothing, and Session, Attribution and Analytics depend on
 * several others. registerComponent stores each live component in two maps, so getComponent and
 * getComponentByName return the same instance. appId, apiKey and developerMode are shared settings
 * kept alongside the registry.
 */
package ir.dorravo.internal

import ir.dorravo.internal.init.ComponentSpec
import ir.dorravo.internal.init.MetrixModuleComponent

/**
 * Module name constants, also used as the dependency entries inside METRIX_COMPONENTS.
 */
object MetrixInternals {
    const val INTERNAL = "Internal"
    const val CORE = "Core"
    const val LIFECYCLE = "Lifecycle"
    const val SESSION = "Session"
    const val REFERRER = "Referrer"
    const val ATTRIBUTION = "Attribution"
    const val ANALYTICS = "Analytics"
    const val DEEPLINK = "Deeplink"
    const val NOTIFICATION = "Notification"
    const val SENTRY = "Sentry"

    // internal modules
    internal val METRIX_COMPONENTS = listOf(
        ComponentSpec(name = INTERNAL, "ir.dorravo.internal.InternalInitializer", emptyList()),
        ComponentSpec(name = CORE, "ir.dorravo.CoreInitializer", emptyList()),
        ComponentSpec(name = SENTRY, "ir.dorravo.sentry.SentryInitializer", listOf(CORE)),
        ComponentSpec(name = LIFECYCLE, className = "ir.dorravo.lifecycle.LifecycleInitializer", listOf(CORE)),
        ComponentSpec(name = SESSION, className = "ir.dorravo.session.SessionInitializer", listOf(CORE, SENTRY, LIFECYCLE)),
        ComponentSpec(name = REFERRER, className = "ir.dorravo.referrer.ReferrerInitializer", listOf(CORE)),
        ComponentSpec(name = ATTRIBUTION, className = "ir.dorravo.attribution.AttributionInitializer", listOf(CORE, SENTRY, LIFECYCLE, REFERRER)),
        ComponentSpec(name = ANALYTICS, className = "ir.dorravo.analytics.AnalyticsInitializer", listOf(CORE, SENTRY, SESSION)),
        ComponentSpec(name = DEEPLINK, className = "ir.dorravo.deeplink.DeeplinkInitializer", listOf(CORE)),
        ComponentSpec(name = NOTIFICATION, className = "ir.dorravo.notification.NotificationInitializer", listOf(CORE)),
    )

    /**
     * Filled only by registerComponent, keyed by the component's class.
     */
    internal val components: MutableMap<Class<out MetrixModuleComponent>, MetrixModuleComponent> = mutableMapOf()
    /**
     * Mirror of components keyed by module name, written in the same call so both lookups stay in
     * step.
     */
    internal val componentsByName: MutableMap<String, MetrixModuleComponent> = mutableMapOf()

    /**
     * Reading appId or apiKey before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var appId: String
    lateinit var apiKey: String
    var developerMode = false

    /**
     * Returns null when no component was registered under that class.
     */
    fun <T : MetrixModuleComponent> getComponent(componentClass: Class<T>): T? {
        return components[componentClass] as? T
    }

    /**
     * The caller chooses T; returns null for a name that was never registered.
     */
    fun <T : MetrixModuleComponent> getComponentByName(componentName: String): T? {
        return componentsByName[componentName] as? T
    }

    fun registerComponent(
        name: String,
        componentClass: Class<out MetrixModuleComponent>,
        component: MetrixModuleComponent
    ) {
        // Registering a class or name a second time overwrites the earlier entry in that map.
        components[componentClass] = component
        componentsByName[name] = component
    }
}
