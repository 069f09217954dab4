/*
 * Hands out one shared Authentication, built on the first get and returned by later calls.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object Authentication_Provider : Provider<Authentication> {
    private lateinit var instance: Authentication

    override fun get(): Authentication {
        if (!::instance.isInitialized) {
            instance = Authentication()
        }
        return instance
    }
}
