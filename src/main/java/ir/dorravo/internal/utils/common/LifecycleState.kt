package ir.dorravo.internal.utils.common

import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo

/**
 * [LifecycleState] is a simple manual state machine with one state,
 * ready or not-ready, and can be used to hold on tasks that can't be started
 * until the things they depend on are ready. The state change is published
 * through a [PublishRelay].
 */
class LifecycleState {
    private val relay = PublishRelay<Boolean>()

    var isCompleted = false
        private set

    fun complete() {
        if (!isCompleted) {
            // Publishing only on the first call means repeated completes never re-run waiting
            // callbacks.
            relay.accept(true)
        }
        isCompleted = true
    }

    /**
     * If needed to execute something on mark as complete,
     * please use [todo] as callback.
     */
    fun wait(todo: () -> Unit) {
        // Once completed, callbacks run at once on the caller's thread instead of being queued on
        // the relay.
        if (isCompleted) {
            todo()
        }
        else {
            relay.justDo { todo() }
        }
    }
}
