/*
 * Contract for supplying a T each time get is called.
 */
package ir.dorravo.internal.utils.common.di

interface Provider<T> {
    fun get(): T
}
