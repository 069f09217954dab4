/*
 * Builds one ManifestReader from the ApplicationInfoHelper provider on the first get(), and
 * returns that same instance on later calls.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.utils.common.di.Provider

internal object ManifestReader_Provider : Provider<ManifestReader> {
    private lateinit var instance: ManifestReader

    override fun get(): ManifestReader {
        if (!::instance.isInitialized) {
            instance = ManifestReader(ApplicationInfoHelper_Provider.get())
        }
        return instance
    }
}
