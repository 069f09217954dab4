/*
 * Per-subscriber gate between a Relay and its callbacks. An element must pass every filter.
 * Without a debouncer it is counted, and only every bulkCount-th one is delivered. With a
 * debouncer it is stored, and only the latest is delivered when the debouncer fires.
 */
package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.utils.Debouncer

class Observer<T>(
    private val on: Executor<T>,
    private val filters: List<Filter<T>> = emptyList(),
    private val debouncer: Debouncer? = null,
    private val bulkCount: Int = 1
) {

    private var count: Int = 0
    private var currentElem: T? = null

    private val debouncerCallback: () -> Unit = {
        currentElem?.let {
            on.onNext(it)
        }
    }

    private fun shouldCall(value: T) = filters.all { it.checker(value) }

    fun onSubscribe() {
        on.onSubscribe?.invoke()
    }

    fun onError(e: Throwable) {
        on.onError(e)
    }

    fun onNext(element: T) {
        if (shouldCall(element)) {
            if (debouncer == null) {
                // With bulkCount 3, the 3rd, 6th and 9th passing elements are delivered and the
                // counter restarts at zero; elements rejected by filters don't count.
                count++
                if (bulkCount == count) {
                    count = 0
                    on.onNext(element)
                }
            } else {
                // Each new element overwrites the stored one, and bulkCount plays no part on this
                // path.
                currentElem = element
                debouncer.callback = debouncerCallback
                debouncer.renewInterval()
            }
        }
    }
}
