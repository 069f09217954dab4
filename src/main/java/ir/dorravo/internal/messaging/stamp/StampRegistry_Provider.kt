/*
 * Creates one StampRegistry on the first get and returns it afterwards, so all registrations share
 * one list.
 */
package ir.dorravo.internal.messaging.stamp

import ir.dorravo.internal.utils.common.di.Provider

object StampRegistry_Provider : Provider<StampRegistry> {
    private var instance: StampRegistry? = null

    override fun get(): StampRegistry {
        if (instance == null) {
            instance = StampRegistry()
        }
        return instance!!
    }
}
