/*
 * Contract for filling in the fields of an instance that already exists.
 */
package ir.dorravo.internal.utils.common.di

interface FieldsInjector<T> {
    fun injectFields(instance: T)
}
