/*
 * Collects standalone helpers for device data: a reflective build lookup, string hashing and
 * filtering, arithmetic, and serialization of nested string-keyed maps into a Moshi JsonWriter.
 * writeList and writeMap write in place into the caller's writer, each emitting one complete array
 * or object, and recurse into nested maps.
 */
package device.network

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.Mlog
import ir.dorravo.utils.common.Time
import java.security.MessageDigest

/**
 * Reads a static field by name, so get(null) needs no instance; an unknown name throws
 * NoSuchFieldException.
 */
fun getBuildField(fieldName: String) =
    Class.forName("android.os.Build").getField(fieldName).get(null)

/**
 * Strip string of all non-ASCII characters like Persian, Arabic
 */
fun removeNonAscii(string: String): String {
    // Keeps only code points 0 to 127, so digits, Latin letters and spaces survive.
    return string.replace(Regex("[^\\x00-\\x7F]"), "")
}

fun writeMap(
    moshi: Moshi,
    writer: JsonWriter,
    data: Map<String, Any?>,
) {
    writer.beginObject()
    data.entries.forEach { (key, value) ->
        if (value === null) {
            return@forEach
        }
        if (value is String ||
            value is Boolean ||
            value is Number ||
            value is Long ||
            value is Double ||
            value is Time ||
            value is Map<*, *>
        ) {
            if (value is Map<*, *>) {
                writer.name(key)
                writeMap(moshi, writer, value as Map<String, Any?>)
            } else {
                writer.name(key)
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
            // Unsupported types such as lists are logged and skipped; no name was written for
            // them, so the object stays well formed.
            Mlog.error(
                "Utils",
                "Unhandled json type found in serializing",
                "key" to key,
                "type" to value::class.java.canonicalName
            )
        }
    }
    writer.endObject()
}

fun writeList(
    moshi: Moshi,
    writer: JsonWriter,
    data: List<Map<String, Any?>>,
) {
    writer.beginArray()
    data.forEach {
        writeMap(moshi, writer, it)
    }
    writer.endArray()
}

fun floorMod(x: Long, y: Int): Int {
    val res = x % y
    // Adding y shifts a negative remainder into range: x = -7 and y = 3 give -1, then 2; y must be
    // non-zero.
    return ((res + y) % y).toInt()
}

fun String.sha256Hex(): String {
    val hexChars = "0123456789ABCDEF"
    val digest = MessageDigest.getInstance("SHA-256")
    val bytes = digest.digest(toByteArray(Charsets.UTF_8))
    val builder = StringBuilder(bytes.size * 2)
    for (byte in bytes) {
        val byteInt = byte.toInt()
        // Masking with 0xf drops the sign extension from toInt; byte -1 gives nibbles 15 and 15,
        // so "FF".
        builder.append(hexChars[byteInt.shr(4) and 0xf])
        builder.append(hexChars[byteInt and 0xf])
    }
    return builder.toString()
}

/**
 * Copy normal non-nullable map while keeping nested maps
 */
fun Map<String, Any?>.copyNonNullMap(): LinkedHashMap<String, Any> {
    val copiedMap = linkedMapOf<String, Any>()
    entries.forEach { (key, value) ->
        value?.let {
            val innerMap = it
            if (innerMap is Map<*, *>) {
                copiedMap[key] = (innerMap as Map<String, Any?>).copyNonNullMap()
            } else {
                copiedMap[key] = it
            }
        }
    }
    return copiedMap
}
