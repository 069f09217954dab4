/*
 * Creates one LocationRetriever from the shared context on the first get call and hands back that
 * same instance afterwards.
 */
package ir.dorravo.utils

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object GeoUtils_Provider : Provider<LocationRetriever> {
    private lateinit var instance: LocationRetriever

    override fun get(): LocationRetriever {
        if (!::instance.isInitialized) {
            instance = LocationRetriever(`Context_Provider`.get())
        }
        return instance
    }
}
