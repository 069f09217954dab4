/*
 * Wraps a Moshi instance preconfigured with the SDK's custom, time, date and linked-map adapters.
 * enhance swaps the held instance for a rebuilt one, so every later adapter call sees the added
 * settings. extend leaves this wrapper unchanged and returns a separate one.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import ir.dorravo.utils.common.TimeAdapterFactory

import java.lang.reflect.Type

class MetrixMoshi(var moshi: Moshi) {
    constructor(): this(createDefaultMoshi())

    fun enhance(enhancer: Moshi.Builder.() -> Unit) {
        moshi = moshi.newBuilder().apply(enhancer).build()
    }

    /**
     * Unlike enhance, extend builds a new MetrixMoshi and never modifies this.moshi.
     */
    fun extend(enhancer: Moshi.Builder.() -> Unit): MetrixMoshi {
        return MetrixMoshi(moshi.newBuilder().apply(enhancer).build())
    }

    fun <T> adapter(type: Class<T>): JsonAdapter<T> {
        return moshi.adapter<T>(type)
    }

    fun <T> adapter(type: Type): JsonAdapter<T> {
        return moshi.adapter(type)
    }

    companion object {

        /**
         * Moshi checks added factories in the order they were added, ahead of its built-in
         * adapters.
         */
        private fun createDefaultMoshi() = Moshi.Builder()
            .add(CustomAdapterFactory())
            .add(TimeAdapterFactory)
            .add(DateAdapter())
            .add(LinkedHashMapJsonAdapter.ADAPTER_FACTORY)
            .build()
    }
}
