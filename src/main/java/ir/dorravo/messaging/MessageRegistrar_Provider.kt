/*
 * Builds one MessageRegistrar over the registry from MessageRegistry_Provider the first time get
 * runs, stores it, and returns that object on every later call.
 */
package ir.dorravo.messaging

import ir.dorravo.internal.messaging.message.MessageRegistry_Provider
import ir.dorravo.internal.utils.common.di.Provider
import messaging.setup.MessageRegistrar

object MessageRegistrar_Provider : Provider<MessageRegistrar> {
    private var instance: MessageRegistrar? = null

    override fun get(): MessageRegistrar {
        if (instance == null) {
            instance = MessageRegistrar(MessageRegistry_Provider.get())
        }
        return instance!!
    }
}
