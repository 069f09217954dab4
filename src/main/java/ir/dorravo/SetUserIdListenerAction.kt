/*
 * Defers installing the listener on the core component's user id provider, and skips it when
 * either is null.
 */
package ir.dorravo

/**
 * @suppress
 *
 * For internal use only.
 */
internal class SetUserIdListenerAction(private val listener: UserIdListener) : () -> Unit {
    override fun invoke() {
        ComponentLookup.getCoreComponent("Setting userId listener failed")?.userIdProvider()?.userIdListener = listener
    }
}
