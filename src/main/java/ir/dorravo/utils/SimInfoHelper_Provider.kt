/*
 * Creates a single SimInfoHelper from the shared context on the first get call, then keeps
 * returning that cached instance.
 */
package ir.dorravo.utils

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object SimInfoHelper_Provider : Provider<SimInfoHelper> {
    private lateinit var instance: SimInfoHelper

    override fun get(): SimInfoHelper {
        if (!::instance.isInitialized) {
            instance = SimInfoHelper(Context_Provider.get())
        }
        return instance
    }
}
