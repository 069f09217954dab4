/*
 * Bundles one subscriber's callbacks; only onSubscribe may be omitted.
 */
package ir.dorravo.internal.utils.common.rx

data class Executor<T>(
    val onSubscribe: (() -> Unit)? = null,
    val onNext: (T) -> Unit,
    val onError: (Throwable) -> Unit
)
