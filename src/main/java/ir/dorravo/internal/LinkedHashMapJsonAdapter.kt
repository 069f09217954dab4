/*
 * Reads and writes JSON objects as LinkedHashMap through a key adapter and a value adapter. The
 * companion factory picks those adapters from the map's type arguments and wraps the result in
 * nullSafe, so a JSON null reads and writes as null.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

/**
 * A JSON object as a [LinkedHashMap]: Moshi serves `Map` but not the concrete class. Keys keep the
 * JSON order; a key seen twice is an error.
 */
class LinkedHashMapJsonAdapter<K, V>(
    private val keyAdapter: JsonAdapter<K>,
    private val valueAdapter: JsonAdapter<V>
) : JsonAdapter<LinkedHashMap<K, V>>() {

    override fun fromJson(reader: JsonReader): LinkedHashMap<K, V> {
        val result = LinkedHashMap<K, V>()
        reader.beginObject()
        while (reader.hasNext()) {
            // Turns the property name into a value, so the key adapter can read keys that are not
            // strings, such as numbers.
            reader.promoteNameToValue()
            val name = keyAdapter.fromJson(reader)
            val value = valueAdapter.fromJson(reader)
            // put returns the prior value, so a second value for the same key fails the read; for
            // example {"a":1,"a":2} throws.
            val replaced = result.put(name as K, value as V)
            if (replaced != null) {
                throw JsonDataException("Map key '$name' has multiple values at path ${reader.path}")
            }
        }
        reader.endObject()
        return result
    }

    override fun toJson(writer: JsonWriter, value: LinkedHashMap<K, V>?) {
        writer.beginObject()
        value?.forEach { (key, item) ->
            if (key == null) throw JsonDataException("Map key is null at ${writer.path}")
            // Makes the key adapter's output the property name, so a number key is written as a
            // string name.
            writer.promoteValueToName()
            keyAdapter.toJson(writer, key)
            valueAdapter.toJson(writer, item)
        }
        writer.endObject()
    }

    companion object {
        @JvmField
        val ADAPTER_FACTORY = JsonAdapter.Factory { type, annotations, moshi ->
            if (annotations.isNotEmpty() || Types.getRawType(type) != LinkedHashMap::class.java) {
                return@Factory null
            }
            // A raw LinkedHashMap with no type arguments falls back to Any for both keys and
            // values.
            val (keyType, valueType) = (type as? ParameterizedType)?.actualTypeArguments
                ?.let { it[0] to it[1] }
                ?: (Any::class.java to Any::class.java)
            LinkedHashMapJsonAdapter<Any?, Any?>(moshi.adapter(keyType), moshi.adapter(valueType)).nullSafe()
        }
    }
}
