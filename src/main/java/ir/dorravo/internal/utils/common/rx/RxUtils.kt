/*
 * Subscribes with errors logged under the given tags, using any pending filter, debounce or
 * emitEvery settings; onNext defaults to doing nothing.
 */
package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.Mlog

fun <T> Relay<T>.justDo(vararg errorLogTags: String, onNext: (T) -> Unit = {}) {
    subscribe(
        onError = {
            Mlog.error
                .withTag(*errorLogTags)
                .withError(it)
                .log()
        },
        onNext = onNext
    )
}
