/*
 * Supplies a ManifestReader to Dagger. On each get call it draws an ApplicationInfoHelper from its
 * provider and builds a new reader on top of it. The reader passes a non-null check before it is
 * returned.
 */
package ir.dorravo.internal.di

import dagger.internal.Factory
import dagger.internal.Preconditions

import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.ManifestReader

import javax.inject.Provider

internal class ManifestReaderFactory(
    private val contextModule: ContextModule,
    private val infoHelperProvider: Provider<ApplicationInfoHelper>
) : Factory<ManifestReader> {

    override fun get(): ManifestReader {
        val infoHelper = infoHelperProvider.get()
        return Preconditions.checkNotNull(
            ManifestReader(infoHelper),
            "Cannot return null from a non-@Nullable @Provides method"
        )
    }
}
