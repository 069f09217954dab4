/*
 * Forwards each element only to the current observers and stores nothing, so a late subscriber
 * never sees earlier elements.
 */
package ir.dorravo.internal.utils.common.rx

class PublishRelay<T> : Relay<T>() {
    override fun accept(element: T) {
        onNext(element)
    }
}
