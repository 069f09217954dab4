/*
 * Hands out one EngineRegistry, created on the first get and returned unchanged to every later get
 * call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object EngineRegistry_Provider : Provider<EngineRegistry> {
    private lateinit var instance: EngineRegistry

    override fun get(): EngineRegistry {
        if (!::instance.isInitialized) {
            instance = EngineRegistry()
        }
        return instance
    }
}
