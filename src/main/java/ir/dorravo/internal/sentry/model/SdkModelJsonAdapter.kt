/*
 * Converts SdkModel to and from a JSON object whose keys are versionName, versionCode and engine,
 * with engine feeding the engineName property. fromJson reads each known key through a shared
 * string or int adapter and clears a bit in a mask. A full mask uses the plain constructor.
 * Otherwise a cached reflective constructor receives the mask so that the absent properties take
 * their defaults. toJson writes the same three keys back in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SdkModelJsonAdapter(moshi: Moshi) : JsonAdapter<SdkModel>() {

    /**
     * The index of each name is what selectName returns, so it must match the when branches 0 to 2
     * in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("versionName", "versionCode", "engine")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "versionName")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "versionCode")

    @Volatile
    private var constructorRef: Constructor<SdkModel>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("SdkModel").append(')')
    }

    override fun fromJson(reader: JsonReader): SdkModel {
        var versionName: String? = null
        var versionCode: Int = 0
        var engineName: String? = null

        // Bits 1, 2 and 4 stand for versionName, versionCode and engine; each is cleared when its
        // key is read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means an unknown key, which is skipped with its value; a duplicate known key
            // keeps the last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    versionName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // A JSON null for versionCode raises an error instead of leaving 0.
                    versionCode =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode", "versionCode", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    engineName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 means all three low bits are cleared; with only versionCode present the mask is -1 &
        // ~2 = -3, so versionName and engineName fall back to their defaults.
        if (mask == -8) {
            return SdkModel(
                versionName,
                versionCode,
                engineName
            )
        }
        // Some fields were absent: the synthetic defaults constructor applies their default values
        val localConstructor: Constructor<SdkModel> = this.constructorRef
            ?: SdkModel::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask selects the defaulted arguments, and the final null fills the marker parameter.
        return localConstructor.newInstance(
            versionName,
            versionCode,
            engineName,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SdkModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The engine key is written from engineName, mirroring how it is read.
        writer.beginObject()
        writer.name("versionName")
        nullableStringAdapter.toJson(writer, value_.versionName)
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.name("engine")
        nullableStringAdapter.toJson(writer, value_.engineName)
        writer.endObject()
    }
}
