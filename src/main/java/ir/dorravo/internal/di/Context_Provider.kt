package ir.dorravo.internal.di

import android.content.Context
import app.core.CoreModuleHolder
import ir.dorravo.internal.utils.common.di.Provider

/**
 * The app context, as the first initializer set it in [CoreModuleHolder].
 */
object Context_Provider : Provider<Context> {
    override fun get(): Context = CoreModuleHolder.instance.context
}
