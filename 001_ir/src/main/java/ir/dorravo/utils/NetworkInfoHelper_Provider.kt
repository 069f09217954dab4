/*
 * Creates a single NetworkInfoHelper from the shared context the first time get runs and returns
 * it on every later call.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object NetworkInfoHelper_Provider : Provider<NetworkInfoHelper> {
    private lateinit var instance: NetworkInfoHelper

    override fun get(): NetworkInfoHelper {
        if (!::instance.isInitialized) {
            instance = NetworkInfoHelper(`Context_Provider`.get())
        }
        return instance
    }
}
