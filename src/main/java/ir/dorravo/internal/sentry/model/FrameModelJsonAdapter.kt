/*
 * Converts FrameModel to and from JSON with the keys filename, module, in_app, function and
 * lineno. fromJson reads keys in any order, skips unknown ones, and records each key it sees by
 * clearing a bit in mask0. The string fields accept null, but in_app and lineno must not be null.
 * The mask then chooses between a direct constructor call and the reflected synthetic defaults
 * constructor cached in constructorRef, and toJson writes all five keys in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "NullableBooleanElvis", "RemoveExplicitSuperQualifier")
class FrameModelJsonAdapter(moshi: Moshi) : JsonAdapter<FrameModel>() {
    /**
     * The position of each name is the index that selectName returns, and it picks both the when
     * branch and the mask bit (index n clears bit n).
     */
    private val options = JsonReader.Options.of(
        "filename",
        "module",
        "in_app",
        "function",
        "lineno"
    )
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java,
        emptySet(), "filename")
    /**
     * These are non-null adapters for the primitive fields; a JSON null for in_app or lineno makes
     * fromJson return null, and the elvis below turns that into an error.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
        emptySet(), "inApp")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(),
        "lineNumber")

    @Volatile
    private var constructorRef: Constructor<FrameModel>? = null
    override fun toString(): String = """GeneratedJsonAdapter(FrameModel)"""
    override fun fromJson(reader: JsonReader): FrameModel {
        var filename: String? = null
        var module: String? = null
        // These starting values only fill the slots of the reflective call; when their key is
        // absent the mask bit stays set and the constructor uses FrameModel's own default instead.
        var inApp: Boolean? = false
        var function: String? = null
        var lineNumber: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
             // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    filename = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    module = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    inApp = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inApp", "in_app", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    function = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    lineNumber = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lineNumber", "lineno", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 means bits 0 to 4 are all cleared. For JSON holding only filename and lineno
        // the mask is 0xffffffee, so bits 1, 2 and 3 stay set, and module, inApp and function get
        // null, false and null from the class defaults.
        return if (mask0 == 0xffffffe0.toInt()) {
         // All parameters with defaults are non-null, can call the constructor
         // directly.
            FrameModel(
                filename = filename,
                module = module,
                inApp = inApp as kotlin.Boolean,
                function = function,
                lineNumber = lineNumber as kotlin.Int
            )
        } else {
         // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<FrameModel> = this.constructorRef ?:
                FrameModel::class.java.getDeclaredConstructor(String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java
                , Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The arguments are the five fields in declaration order, then the int mask, then null
            // for the DefaultConstructorMarker slot, matching the parameter types looked up above.
            localConstructor.newInstance(
                filename,
                module,
                inApp,
                function,
                lineNumber,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null; a caller that needs nullable
     * output must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: FrameModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        }
        writer.beginObject()
        writer.name("filename")
        nullableStringAdapter.toJson(writer, value.filename)
        writer.name("module")
        nullableStringAdapter.toJson(writer, value.module)
        writer.name("in_app")
        booleanAdapter.toJson(writer, value.inApp)
        writer.name("function")
        nullableStringAdapter.toJson(writer, value.function)
        writer.name("lineno")
        intAdapter.toJson(writer, value.lineNumber)
        writer.endObject()
    }
}
