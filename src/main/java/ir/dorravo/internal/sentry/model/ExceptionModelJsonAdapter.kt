/*
 * Reads and writes ExceptionModel as a JSON object, sending the three strings through one shared
 * adapter and the nested stacktrace object through a StackTraceModel adapter. fromJson records
 * which of the four keys appeared in a bit mask. If all four appeared it calls the constructor
 * directly; otherwise it calls a cached default-arguments constructor through reflection, so
 * missing keys keep their null defaults. toJson writes the four keys in declaration order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.moshiAdapter
import java.lang.reflect.Constructor

class ExceptionModelJsonAdapter(moshi: Moshi) : JsonAdapter<ExceptionModel>() {

    /**
     * Index n here is both the when case in fromJson and mask bit n, so the order must stay in
     * step with both.
     */
    private val options = JsonReader.Options.of(
            "type",
            "value",
            "module",
            "stacktrace"
    )

    private val nullableStringAdapter = moshiAdapter(
        moshi,
        String::class.java,
        "type"
    )

    private val nullableStackTraceModelAdapter = moshiAdapter(
        moshi,
        StackTraceModel::class.java,
        "stacktrace"
    )

    @Volatile
    private var constructorRef: Constructor<ExceptionModel>? = null

    /**
     * 36 is 21 for "GeneratedJsonAdapter(" plus 14 for "ExceptionModel" plus 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ExceptionModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ExceptionModel {
        var type: String? = null
        var value: String? = null
        var module: String? = null
        var stacktrace: StackTraceModel? = null
        // A cleared bit marks a property read from JSON; set bits fall back to constructor defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    // 1.inv() is -2, which clears bit 0; the later cases clear bits 1 to 3 the
                    // same way.
                    mask = mask and 1.inv()
                }
                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    module = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    // The delegate parses the whole nested object, so any error inside the stack
                    // trace propagates out of this call.
                    stacktrace = nullableStackTraceModelAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            }
        }
        reader.endObject()
        // -16 is ~0xF, with all four bits cleared. With only "type" and "value" present, mask is
        // -1 & -2 & -3 = -4, so the reflective path is taken.
        if (mask == -16) {
            return ExceptionModel(
                    type = type,
                    value = value,
                    module = module,
                    stacktrace = stacktrace
            )
        } else {
            @Suppress("LocalVariableName")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // The four property types are listed in constructor order, followed by the Int
                // mask and the marker of Kotlin's default-arguments constructor; this list must
                // change together with ExceptionModel's fields.
                localConstructorRef = ExceptionModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        StackTraceModel::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
            }
            // Properties whose bit is still set get the data class defaults instead of the nulls
            // passed here.
            return localConstructorRef.newInstance(
                    type,
                    value,
                    module,
                    stacktrace,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ExceptionModel?) {
        // Writing a null ExceptionModel fails fast; nullable output needs the nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("module")
        nullableStringAdapter.toJson(writer, value.module)
        writer.name("stacktrace")
        nullableStackTraceModelAdapter.toJson(writer, value.stacktrace)
        writer.endObject()
    }
}
