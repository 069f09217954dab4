/*
 * Single push entry point that the relays implement through accept.
 */
package ir.dorravo.internal.utils.common.rx

interface Consumer<T> {
    fun accept(element: T)
}
