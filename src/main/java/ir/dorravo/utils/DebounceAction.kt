/*
 * Runs the debouncer's pending action only if this action's key is still the debouncer's latest
 * key.
 */
package ir.dorravo.utils

internal class DebounceAction(private val debouncer: Debouncer, private val key: String) : () -> Unit {
    override operator fun invoke() {
        if (debouncer.lastKey == key) {
            debouncer.pendingAction?.invoke()
        }
    }
}
