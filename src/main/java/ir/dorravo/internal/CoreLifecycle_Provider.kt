/*
 * Hands out one CoreLifecycle, built on the first get, so every caller shares the same milestones.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

object CoreLifecycle_Provider : Provider<CoreLifecycle> {
    private lateinit var instance: CoreLifecycle

    override fun get(): CoreLifecycle {
        if (!::instance.isInitialized) {
            instance = CoreLifecycle()
        }
        return instance
    }
}
