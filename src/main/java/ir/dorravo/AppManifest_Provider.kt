/*
 * Hands out one shared AppManifest, built on the first get.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.ManifestReader_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object AppManifest_Provider : Provider<AppManifest> {
    private lateinit var instance: AppManifest

    override fun get(): AppManifest {
        // HostApp.forgetSdk nulls this field, making the next get build again.
        if (!::instance.isInitialized) {
            instance = AppManifest(ManifestReader_Provider.get())
        }
        return instance
    }
}
