/*
 * Streams a nested string-keyed map into a Moshi JsonWriter, hashes text to upper-case hex
 * SHA-256, and copies maps without their null entries. Both writeJsonMap and flattenMap recurse
 * into nested maps, so a map that contains itself would never finish.
 */
package ir.dorravo.utils

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.Mlog
import ir.dorravo.utils.common.Time
import java.security.MessageDigest

internal object JsonHelper {
    /**
     * Writes one JSON object, so the writer must be at a spot where a value is allowed. The moshi
     * argument is only passed on to nested calls. Null values are skipped, and their keys do not
     * appear.
     */
    fun writeJsonMap(moshi: Moshi, writer: JsonWriter, data: Map<String, Any?>) {
        writer.beginObject()

        data.forEach { (key, value) ->
            if (value != null) {
                // Strings, booleans, numbers, Time and nested maps are written; any other type is
                // logged and its key left out.
                if (value is String || value is Boolean || value is Number || value is Long || value is Double || value is Time || value is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    if (value is Map<*, *>) {
                        writer.name(key)
                        // Nested map keys are taken to be strings through an unchecked cast.
                        writeJsonMap(moshi, writer, value as Map<String, Any?>)
                    } else {
                        writer.name(key)
                        // A Time value is written as the number returned by toMillis.
                        when (value) {
                            is String -> writer.value(value)
                            is Boolean -> writer.value(value)
                            is Number -> writer.value(value)
                            is Long -> writer.value(value)
                            is Double -> writer.value(value)
                            is Time -> writer.value(value.toMillis())
                            else -> {}
                        }
                    }
                } else {
                    Mlog.error(
                        "Utils",
                        "Unhandled json type found in serializing",
                        "key" to key,
                        "type" to value.javaClass.canonicalName,
                    )
                }
            }
        }

        writer.endObject()
    }

    /**
     * The text is turned into bytes with Kotlin's toByteArray, which uses UTF-8. The output is
     * always 64 upper-case hex characters.
     */
    fun hashSha256(string: String): String {
        val hexChars = "0123456789ABCDEF"
        val bytes = MessageDigest
            .getInstance("SHA-256")
            .digest(string.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            result.apply {
                // The high nibble is written first. The mask drops the sign bits of a
                // sign-extended negative byte, so byte -1 becomes "FF".
                append(hexChars[i shr 4 and 0x0f])
                append(hexChars[i and 0x0f])
            }
        }

        return result.toString()
    }

    /**
     * Copies the given map into a new map, leaving out entries with null values.
     *
     * Nested map values are copied the same way, recursively.
     */
    fun flattenMap(map: Map<String, Any?>): LinkedHashMap<String, Any> {
        // LinkedHashMap keeps the keys in the input's order.
        val result = LinkedHashMap<String, Any>()

        map.forEach { (key, value) ->
            @Suppress("UNCHECKED_CAST")
            when {
                value is Map<*, *> -> result[key] = flattenMap(value as Map<String, Any?>)
                value != null -> result[key] = value
                else -> {
                    // ignore null values
                }
            }
        }

        return result
    }
}
