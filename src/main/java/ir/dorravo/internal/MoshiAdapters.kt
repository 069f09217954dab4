/*
 * Gets Moshi's adapter for a class with no qualifier annotations, tagged with a field name.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal fun <T> moshiAdapter(moshi: Moshi, type: Class<T>, fieldName: String): JsonAdapter<T> {
    return moshi.adapter(type, emptySet(), fieldName)
}
