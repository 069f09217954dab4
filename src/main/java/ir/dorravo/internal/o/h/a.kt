package ir.dorravo.internal.o.h

/**
 * Receives every item logged through [d] once it is added with [d.addHandler].
 */
interface a {
    fun a(logItem: d.a)
}
