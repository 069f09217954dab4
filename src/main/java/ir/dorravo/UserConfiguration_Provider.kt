/*
 * Hands out one shared UserConfiguration, created on the first get and returned by later calls.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object UserConfiguration_Provider : Provider<UserConfiguration> {
    private lateinit var instance: UserConfiguration

    override fun get(): UserConfiguration {
        if (!::instance.isInitialized) {
            instance = UserConfiguration()
        }
        return instance
    }
}
