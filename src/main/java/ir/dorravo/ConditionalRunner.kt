/*
 * Runs an action only while enabled; otherwise it returns null without calling the action.
 */
package ir.dorravo

/**
 * @suppress
 * For internal use only
 */
internal class ConditionalRunner {
    var enabled = true
    fun <T> runIfEnabled(action: () -> T): T? = if (enabled) action() else null
}
