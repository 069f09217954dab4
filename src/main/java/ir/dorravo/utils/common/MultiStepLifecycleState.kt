/*
 * Tracks several named steps, each with its own LifecycleState, plus one merged state that is
 * completed once every step is. A callback passed to wait runs through a named step's state, or
 * through the merged state when no step or an unknown step is given.
 */
package ir.dorravo.utils.common

import ir.dorravo.internal.utils.common.LifecycleState

class MultiStepLifecycleState(steps: List<String>) {
    // Maps each step name to its own lifecycle state
    private val states = linkedMapOf<String, LifecycleState>()
    private val mergedLifecycleState = LifecycleState()

    init {
        for (step in steps) {
            states[step] = LifecycleState()
        }
    }

    fun complete(step: String) {
        // An unknown step name changes nothing but still triggers the all-completed check.
        states[step]?.complete()
        // if and only if all steps are completed, `mergedLifecycleState` should be completed
        val allCompleted = states.values.all { it.isCompleted }
        // With an empty step list, any call completes the merged state.
        if (allCompleted || states.isEmpty()) {
            mergedLifecycleState.complete()
        }
    }

    fun wait(step: String? = null, todo: () -> Unit) {
        step?.run {
            states[this]?.wait(todo) ?: mergedLifecycleState.wait(todo)
        } ?: mergedLifecycleState.wait(todo)
    }
}
