package ir.dorravo.internal.utils.common

/**
 * Holds a [LifecycleState] for each of the given steps, plus a merged
 * lifecycle-state that gets completed once all of the steps are completed.
 */
class MultiStepLifecycleState(
    steps: List<String>,
) {

    /**
     * Duplicate step names collapse into one entry, the later state winning.
     */
    private val states = steps.map { it to LifecycleState() }.toMap()
    private val mergedLifecycleState = LifecycleState()

    fun complete(step: String) {
        states[step]?.complete()
        // Complete the merged state once all of the steps are complete
        if (states.values.all { it.isCompleted }) {
            mergedLifecycleState.complete()
        }
    }

    /**
     * When wanted to be called back in case of particular step complete,
     * a non-null [step] parameter is required. Otherwise, if [step] is
     * null or not one of the steps, it waits for all of the steps to complete.
     */
    fun wait(step: String? = null, todo: () -> Unit) {
        // A null or unknown step misses the map and falls through to the merged state.
        states[step]?.wait(todo) ?: mergedLifecycleState.wait(todo)
    }

}
