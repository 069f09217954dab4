/*
 * Subscribes to a relay, logging errors under the given tags; onNext defaults to a no-op.
 */
package ir.dorravo.utils.common.rx

import ir.dorravo.internal.Mlog
import ir.dorravo.internal.utils.common.rx.Relay

internal fun <T> Relay<T>.justDo(vararg errorLogTags: String, onNext: ((T) -> Unit)? = null) {
    subscribe(
        onError = { Mlog.error.withTag(*errorLogTags).withError(it).log() },
        onNext = onNext ?: { }
    )
}
