package ir.dorravo.internal.init

import android.content.Context

/**
 * Base of every module initializer the Initializer creates by class name through the no-arg
 * constructor: preInitialize runs synchronously while the provider is created, postInitialize
 * later on the cpu thread, both in the order of MetrixInternals.METRIX_COMPONENTS.
 */
abstract class MetrixComponentInitializer {
    open fun preInitialize(context: Context) {}

    open fun postInitialize(context: Context) {}
}
