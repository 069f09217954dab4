/*
 * Converts ExtrasModel to and from a JSON object with the keys "events count" and "uses Proguard".
 * fromJson reads each key with a nullable adapter and clears that key's bit in a mask. The mask
 * then decides whether to call the constructor directly or through the reflected synthetic
 * defaults constructor, which is cached in constructorRef. toJson always writes both keys in the
 * same order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "NullableBooleanElvis", "RemoveExplicitSuperQualifier")
class ExtrasModelJsonAdapter(moshi: Moshi) : JsonAdapter<ExtrasModel>() {
    /**
     * The position of each name is the index that selectName returns below, so this order must
     * match the when branches and the mask bits.
     */
    private val options = JsonReader.Options.of("events count", "uses Proguard")
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "eventsCount")
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "usesProguard")

    @Volatile
    private var constructorRef: Constructor<ExtrasModel>? = null
    override fun toString(): String = """GeneratedJsonAdapter(ExtrasModel)"""
    override fun fromJson(reader: JsonReader): ExtrasModel {
        var eventsCount: Int? = null
        var usesProguard: Boolean? = null
        // Starts with every bit set; bit 0 stands for eventsCount and bit 1 for usesProguard, and
        // a bit is cleared once its key is read, even when the value read is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    eventsCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    usesProguard = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits are cleared. If only "events count" arrived, the mask is
        // 0xfffffffe, so bit 1 stays set and the reflected constructor gives usesProguard its
        // declared default instead of null.
        return if (mask0 == 0xfffffffc.toInt()) {
            ExtrasModel(
                eventsCount = eventsCount,
                usesProguard = usesProguard
            )
        } else {
            // A race between threads can only repeat the lookup and store the same constructor.
            val localConstructor: Constructor<ExtrasModel> = this.constructorRef ?:
                ExtrasModel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
                    }
            localConstructor.newInstance(
                eventsCount,
                usesProguard,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ExtrasModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events count")
        nullableIntAdapter.toJson(writer, value.eventsCount)
        writer.name("uses Proguard")
        nullableBooleanAdapter.toJson(writer, value.usesProguard)
        writer.endObject()
    }
}
