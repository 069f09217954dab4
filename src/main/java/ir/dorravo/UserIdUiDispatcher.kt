/*
 * Delivers the provider's user id to the listener on the UI executor.
 */
package ir.dorravo

import ir.dorravo.internal.uiExecutor

/**
 * @suppress
 *
 * For internal use only.
 */
class UserIdUiDispatcher(val listener: UserIdListener, val provider: UserIdProvider) : () -> Unit {
    override fun invoke() {
        // The id is read when the UI task runs, not when invoke is called.
        uiExecutor { listener.onUserIdReceived(provider.userId) }
    }
}
