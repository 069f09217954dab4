/*
 * Converts OSModel to and from a JSON object with the keys name, version, sdkVersion and rooted.
 * Reading walks the object once and hands each known value to a per-type adapter taken from the
 * Moshi instance at construction. It records which keys appeared in a bit mask. That mask picks
 * either the plain constructor or a reflected defaults constructor, which is cached across calls.
 * Writing emits the four keys in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OSModelJsonAdapter(moshi: Moshi) : JsonAdapter<OSModel>() {

    /**
     * The position of each name here is the index selectName returns in fromJson, so this order
     * must match the when branches 0 to 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "version", "sdkVersion", "rooted")

    /**
     * Used for both name and version, which both accept a JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * sdkVersion is non-nullable, so fromJson turns a null result from this adapter into an error
     * instead of keeping 0.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sdkVersion")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "rooted")

    @Volatile
    private var constructorRef: Constructor<OSModel>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("OSModel").append(')')
    }

    override fun fromJson(reader: JsonReader): OSModel {
        var name: String? = null
        var version: String? = null
        var sdkVersion: Int = 0
        var rooted: Boolean? = null

        // All bits start set and each key read clears its own bit (name 1, version 2, sdkVersion
        // 4, rooted 8), so a bit still set means that key was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their values; a repeated known key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    sdkVersion =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    rooted = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with the low four bits cleared, so every key was present; if only name and
        // sdkVersion arrive, the mask is -1 & ~1 & ~4 = -6 and the reflective path runs.
        if (mask == -16) {
            return OSModel(
                name,
                version,
                sdkVersion,
                rooted
            )
        }
        // Some fields were absent: the synthetic defaults constructor applies their default values
        val localConstructor: Constructor<OSModel> = this.constructorRef
            ?: OSModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask marks which arguments get their defaults, and the trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(
            name,
            version,
            sdkVersion,
            rooted,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OSModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four names are written every time; whether null values appear depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("sdkVersion")
        intAdapter.toJson(writer, value_.sdkVersion)
        writer.name("rooted")
        nullableBooleanAdapter.toJson(writer, value_.rooted)
        writer.endObject()
    }
}
