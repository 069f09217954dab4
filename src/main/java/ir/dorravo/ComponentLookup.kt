package ir.dorravo

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.Mlog

/**
 * Finds the registered Core component for the deferred actions, logging the caller's message
 * when Core was never registered (for example when its initialization failed).
 */
internal object ComponentLookup {
    fun getCoreComponent(errorMessage: String): CoreComponent? =
        MetrixInternals.getComponent(CoreComponent::class.java).also {
            if (it == null) {
                Mlog.error("Metrix", errorMessage, "Reason" to "Core component is not available")
            }
        }
}
