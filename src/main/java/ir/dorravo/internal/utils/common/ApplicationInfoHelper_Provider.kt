/*
 * Lazily creates one ApplicationInfoHelper from the context given by Context_Provider on the first
 * get(), then returns that same instance afterwards.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object ApplicationInfoHelper_Provider : Provider<ApplicationInfoHelper> {
    private var applicationInfoHelperObj: ApplicationInfoHelper? = null
    override fun get(): ApplicationInfoHelper {
        if (applicationInfoHelperObj == null) {
            applicationInfoHelperObj = ApplicationInfoHelper(
                Context_Provider.get()
            )
        }
        // Non-null here, because the branch above assigns it.
        return applicationInfoHelperObj!!
    }
}
