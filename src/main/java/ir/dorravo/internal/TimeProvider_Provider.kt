package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

/**
 * Hands out one lazily built TimeProvider over the SDK storage.
 */
internal object TimeProvider_Provider : Provider<TimeProvider> {
    private lateinit var instance: TimeProvider

    override fun get(): TimeProvider {
        if (!::instance.isInitialized) {
            instance = TimeProvider(MetrixStorage_Provider.get())
        }
        return instance
    }
}
