package ir.dorravo.internal

import ir.dorravo.internal.utils.common.LifecycleState

/**
 * Start-up milestones shared by every component: the Initializer completes pre-init synchronously
 * and post-init on the cpu thread, ServerConfig signals each config check.
 */
class MetrixGlobalLifecycle {
    private val preInitState = LifecycleState()
    private val postInitState = LifecycleState()
    private val configState = LifecycleState()

    fun preInitComplete() = preInitState.complete()

    fun postInitComplete() = postInitState.complete()

    fun configUpdated() = configState.complete()
}
