/*
 * Lazily builds one shared OpenDeviceIdentifierClient on the first get, using the connector from
 * its provider and the context; later calls return the same instance.
 */
package ir.dorravo.utils.oaid

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object OpenDeviceIdentifierClient_Provider: Provider<OpenDeviceIdentifierClient> {
    private lateinit var instance: OpenDeviceIdentifierClient
    override fun get(): OpenDeviceIdentifierClient {
        if (!this::instance.isInitialized) instance = OpenDeviceIdentifierClient(
            openDeviceIdentifierConnector = OpenDeviceIdentifierConnector_Provider.get(),
            context = Context_Provider.get()
        )

        return instance
    }
}
