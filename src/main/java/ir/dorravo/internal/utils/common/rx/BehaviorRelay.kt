/*
 * Relay that remembers the last accepted element and replays it to each new subscriber right after
 * that subscriber's onSubscribe.
 */
package ir.dorravo.internal.utils.common.rx

class BehaviorRelay<T>(defaultValue: T? = null) : Relay<T>() {

    private var currentValue: T? = null

    init {
        currentValue = defaultValue
    }

    override fun accept(element: T) {
        currentValue = element
        onNext(element)
    }

    override fun subscribe(observer: Observer<T>) {
        super.subscribe(observer)
        // A null current value, whether default or accepted, is not replayed; the replay goes
        // through the observer's filters and bulk counting but outside Relay's error guard.
        currentValue?.let {
            observer.onNext(it)
        }
    }
}
