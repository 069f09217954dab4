package ir.dorravo.internal

import ir.dorravo.AutomationUserIdState
import ir.dorravo.internal.utils.common.LifecycleState
import ir.dorravo.utils.common.MultiStepLifecycleState

/**
 * Milestones of the Core component: its pre-init (completed by CoreInitializer), the referrer data
 * and the user ids captured from the server. A wait registered after its milestone runs at once.
 */
class CoreLifecycle {
    private val preInitState = LifecycleState()

    /**
     * No referrer source of this SDK adds a step, so the referrer data counts as ready once the
     * core pre-init completes it.
     */
    private val referrerState = MultiStepLifecycleState(emptyList())
    private val userIdState = MultiStepLifecycleState(listOf(USER_ID, AUTOMATION_USER_ID))

    var automationUserIdState: AutomationUserIdState? = null
        private set

    fun preInitComplete() {
        preInitState.complete()
        referrerState.complete(MetrixInternals.CORE)
    }

    fun waitForPreInit(todo: () -> Unit) = preInitState.wait(todo)

    fun waitForReferrerData(todo: () -> Unit) = referrerState.wait(todo = todo)

    fun userIdCaptured() = userIdState.complete(USER_ID)

    fun automationUserIdCaptured(state: AutomationUserIdState) {
        automationUserIdState = state
        userIdState.complete(AUTOMATION_USER_ID)
    }

    fun waitForUserIdCapture(todo: () -> Unit) = userIdState.wait(USER_ID, todo)

    private companion object {
        const val USER_ID = "userId"
        const val AUTOMATION_USER_ID = "automationUserId"
    }
}
