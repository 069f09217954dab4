/*
 * Converts a StackTraceModel to and from JSON with Moshi, mapping its single frames key through a
 * list-of-FrameModel adapter and skipping other keys. fromJson records in a bit mask whether
 * frames appeared. It then picks either the plain constructor or the cached defaults-aware one.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class StackTraceModelJsonAdapter(moshi: Moshi) : JsonAdapter<StackTraceModel>() {

    private val options = JsonReader.Options.of("frames")
    private val nullableListOfFrameModelAdapter = moshi.adapter<List<FrameModel>?>(
        Types.newParameterizedType(
            List::class.java,
            FrameModel::class.java
        ), emptySet(), "frames"
    )

    @Volatile
    private var constructorRef: Constructor<StackTraceModel>? = null

    override fun toString(): String {
        // Capacity 37 matches the length of GeneratedJsonAdapter(StackTraceModel).
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("StackTraceModel").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): StackTraceModel {
        var frames: List<FrameModel>? = null
        // A cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key other than frames is skipped along with its value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    frames = nullableListOfFrameModelAdapter.fromJson(reader)
                    // Clearing bit 0 marks frames as present, even when the JSON value is null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Bit 0 cleared means frames was present, so the plain constructor is used; an object
        // without frames leaves mask0 at -1 and takes the reflective path, where frames gets its
        // declared default of null.
        if (mask0 == 0xfffffffe.toInt()) {
            return StackTraceModel(
                frames
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor: Constructor<StackTraceModel> = this.constructorRef
            ?: StackTraceModel::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // mask0 tells the constructor which parameters to default, and the trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(
            frames,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: StackTraceModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // frames is always written by name; a null list may be dropped, depending on the writer's
        // serializeNulls setting.
        writer.name("frames")
        nullableListOfFrameModelAdapter.toJson(writer, value.frames)
        writer.endObject()
    }
}
