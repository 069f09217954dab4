/*
 * Creates the connector once on the first get and returns that instance afterwards, so every
 * caller shares one binder queue and one bound flag.
 */
package ir.dorravo.utils.oaid

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object OpenDeviceIdentifierConnector_Provider: Provider<OpenDeviceIdentifierConnector> {
    private lateinit var instance: OpenDeviceIdentifierConnector
    override fun get(): OpenDeviceIdentifierConnector {
        if (!this::instance.isInitialized) instance = OpenDeviceIdentifierConnector(context = Context_Provider.get())
        return instance
    }
}
