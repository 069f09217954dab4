/*
 * Creates one MessageRegistry on the first get and returns it afterwards, so all callers register
 * into and look up the same map.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.utils.common.di.Provider

object MessageRegistry_Provider : Provider<MessageRegistry> {
    private var instance: MessageRegistry? = null

    override fun get(): MessageRegistry {
        if (instance == null) {
            instance = MessageRegistry()
        }
        return instance!!
    }
}
