/*
 * Gives Moshi one shared Time adapter that reads a JSON number as milliseconds and writes it back
 * through toMillis. Because of nullSafe, JSON null maps to a null Time both ways. Other types, and
 * Time carrying annotations, get null, so Moshi goes on to other factories.
 */
package ir.dorravo.utils.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/** A [Time] as a JSON number of milliseconds. */
object TimeAdapterFactory : JsonAdapter.Factory {
    private val adapter = object : JsonAdapter<Time>() {
        override fun fromJson(reader: JsonReader): Time = Time(reader.nextLong(), TimeUnit.MILLISECONDS)

        override fun toJson(writer: JsonWriter, value: Time?) {
            writer.value(value!!.toMillis())
        }
    }.nullSafe()

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == Time::class.java && annotations.isEmpty()) adapter else null
}
