/*
 * Builds one MessageStore on the first get from the shared Moshi, registry, server config and
 * storage, so all callers share one pending list. Later calls return that instance.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.MetrixStorage_Provider
import ir.dorravo.internal.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider

object MessageStore_Provider : Provider<MessageStore> {
    private var instance: MessageStore? = null

    override fun get(): MessageStore {
        if (instance == null) {
            instance = MessageStore(
                MetrixMoshi_Provider.get(),
                MessageRegistry_Provider.get(),
                ServerConfig_Provider.get(),
                MetrixStorage_Provider.get()
            )
        }
        return instance!!
    }
}
