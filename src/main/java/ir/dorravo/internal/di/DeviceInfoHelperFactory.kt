/*
 * Supplies a DeviceInfoHelper to Dagger. Every get call asks the Context provider for a context,
 * wraps it in a newly built helper and checks the result as non-null.
 */
package ir.dorravo.internal.di

import android.content.Context

import dagger.internal.Factory
import dagger.internal.Preconditions

import ir.dorravo.internal.utils.common.DeviceInfoHelper

import javax.inject.Provider

class DeviceInfoHelperFactory(
    private val contextModule: ContextModule,
    private val contextProvider: Provider<Context>
) : Factory<DeviceInfoHelper> {

    override fun get(): DeviceInfoHelper {
        val context = contextProvider.get()
        return Preconditions.checkNotNull(
            DeviceInfoHelper(context),
            "Cannot return null from a non-@Nullable @Provides method"
        )
    }
}
