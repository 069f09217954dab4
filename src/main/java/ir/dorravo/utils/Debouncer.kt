/*
 * Holds the pending action and the latest key that DebounceAction compares against.
 */
package ir.dorravo.utils

import ir.dorravo.utils.common.Time

internal class Debouncer(private val debounceTime: Time) {
    var pendingAction: (() -> Unit)? = null
    var lastKey = ""
}
