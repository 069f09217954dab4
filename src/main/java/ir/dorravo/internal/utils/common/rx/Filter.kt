/*
 * Wraps one predicate; an Observer delivers an element only when every Filter accepts it.
 */
package ir.dorravo.internal.utils.common.rx

class Filter<T>(val checker: (T) -> Boolean)
