/*
 * Hot push stream: accept feeds elements and onNext fans them out to every registered Observer.
 * filter, debounce and emitEvery build settings that apply only to the next subscription. With
 * relay.filter{...}.emitEvery(3).subscribe(...), a later plain subscribe gets neither setting.
 */
package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.utils.Debouncer
import ir.dorravo.utils.common.Time

abstract class Relay<T> : Consumer<T> {

    private var observers: MutableList<Observer<T>> = mutableListOf()

    /**
     * The lambda subscribe hands these exact objects to the new Observer. subscribe then replaces
     * the list instead of clearing it, because clearing would also empty that observer's filters.
     */
    private var filters: MutableList<Filter<T>> = mutableListOf()
    private var debouncer: Debouncer? = null
    private var bulkCount: Int = 1

    open fun subscribe(observer: Observer<T>) {
        // Reset the builder state so the next subscription starts clean
        filters = mutableListOf()
        debouncer = null
        bulkCount = 1

        observers.add(observer)
        // A failing onSubscribe is reported to that observer's onError, and the observer stays
        // registered.
        try {
            observer.onSubscribe()
        } catch (e: Throwable) {
            observer.onError(e)
        }
    }

    fun subscribe(
        onSubscribe: (() -> Unit)? = null,
        onError: (Throwable) -> Unit,
        onNext: (T) -> Unit
    ) {
        subscribe(
            Observer(
                Executor(onSubscribe, onNext, onError),
                filters,
                debouncer,
                bulkCount
            )
        )
    }

    fun filter(checker: (T) -> Boolean): Relay<T> {
        filters.add(Filter(checker))
        return this
    }

    fun debounce(interval: Time): Relay<T> {
        debouncer = Debouncer(interval)
        return this
    }

    fun emitEvery(count: Int): Relay<T> {
        bulkCount = count
        return this
    }

    fun onNext(element: T) {
        // Each observer is guarded on its own, so a throwing callback is routed to its own onError
        // and the remaining observers still receive the element.
        observers.forEach {
            try {
                it.onNext(element)
            } catch (e: Throwable) {
                it.onError(e)
            }
        }
    }
}
