/*
 * Supplies an ApplicationInfoHelper to Dagger. Each get call takes a Context from the injected
 * provider and builds a new helper around it. The result is checked as non-null before it is
 * returned.
 */
package ir.dorravo.internal.di

import android.content.Context

import dagger.internal.Factory
import dagger.internal.Preconditions

import ir.dorravo.internal.utils.common.ApplicationInfoHelper

import javax.inject.Provider

class ApplicationInfoHelperFactory(
    private val contextModule: ContextModule,
    private val contextProvider: Provider<Context>
) : Factory<ApplicationInfoHelper> {

    override fun get(): ApplicationInfoHelper {
        val context = contextProvider.get()
        return Preconditions.checkNotNull(
            ApplicationInfoHelper(context),
            "Cannot return null from a non-@Nullable @Provides method"
        )
    }
}
