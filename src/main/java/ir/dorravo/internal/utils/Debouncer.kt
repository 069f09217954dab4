/*
 * Runs callback once calls to renewInterval pause: each call stamps a new id and schedules a
 * delayed check, and only the check holding the latest id fires.
 */
package ir.dorravo.internal.utils

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.utils.common.IdGenerator
import ir.dorravo.utils.common.Time

class Debouncer(private val debounceTime: Time) {
    var callback: (() -> Unit)? = null
    private var fireId = ""

    fun renewInterval() {
        val currentFireId = IdGenerator.generateId().also {
            fireId = it
        }
        cpuExecutor(debounceTime) {
            if (fireId == currentFireId) {
                callback?.invoke()
            }
        }
    }
}
