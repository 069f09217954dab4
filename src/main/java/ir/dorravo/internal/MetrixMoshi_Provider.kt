package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

/**
 * Hands out one lazily built MetrixMoshi, so a later enhance is seen by every holder.
 */
object MetrixMoshi_Provider : Provider<MetrixMoshi> {
    private lateinit var instance: MetrixMoshi

    override fun get(): MetrixMoshi {
        if (!::instance.isInitialized) {
            instance = MetrixMoshi()
        }
        return instance
    }
}
