/*
 * Converts a crash report object to and from JSON with Moshi, reading seven known keys and
 * skipping any others. fromJson walks the object once and hands each known key to the adapter for
 * its type, held in the fields. It records in a bit mask which keys it saw. When all seven were
 * seen it calls the plain constructor; otherwise it calls the defaults-aware constructor, found by
 * reflection and cached in constructorRef. toJson writes the same seven keys in a fixed order, so
 * the exception list uses the key sentry.interfaces.Exception in both directions.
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

internal class SentryCrashModelJsonAdapter(moshi: Moshi) : JsonAdapter<SentryCrashModel>() {

    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options = JsonReader.Options.of(
        "message",
        "release",
        "modules",
        "contexts",
        "tags",
        "extra",
        "sentry.interfaces.Exception"
    )
    /**
     * Shared by both message and release, since both are nullable strings.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "message")
    private val nullableModulesModelAdapter =
        moshi.adapter<ModulesModel?>(ModulesModel::class.java, emptySet(), "modules")
    private val nullableContextModelAdapter =
        moshi.adapter<ContextModel?>(ContextModel::class.java, emptySet(), "contexts")
    private val nullableTagsModelAdapter =
        moshi.adapter<TagsModel?>(TagsModel::class.java, emptySet(), "tags")
    private val nullableExtrasModelAdapter =
        moshi.adapter<ExtrasModel?>(ExtrasModel::class.java, emptySet(), "extra")
    private val nullableListOfExceptionModelAdapter = moshi.adapter<List<ExceptionModel>?>(
        Types.newParameterizedType(
            List::class.java,
            ExceptionModel::class.java
        ), emptySet(), "exception"
    )

    @Volatile
    private var constructorRef: Constructor<SentryCrashModel>? = null

    override fun toString(): String {
        // Capacity 38 is exactly the length of GeneratedJsonAdapter(SentryCrashModel).
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("SentryCrashModel").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): SentryCrashModel {
        var message: String? = null
        var release: String? = null
        var modules: ModulesModel? = null
        var contexts: ContextModel? = null
        var tags: TagsModel? = null
        var extra: ExtrasModel? = null
        var exception: List<ExceptionModel>? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // JSON do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    // The key at option index i clears bit i; a JSON null still counts as present
                    // and clears the bit, so the property gets null rather than its default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    release = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    modules = nullableModulesModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    contexts = nullableContextModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    tags = nullableTagsModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    extra = nullableExtrasModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    exception = nullableListOfExceptionModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with the low seven bits cleared, which happens only when every key
        // appeared, so no property needs its default.
        if (mask0 == 0xffffff80.toInt()) {
            return SentryCrashModel(
                message,
                release,
                modules,
                contexts,
                tags,
                extra,
                exception
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor
        val localConstructor: Constructor<SentryCrashModel> = this.constructorRef
            ?: SentryCrashModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                ModulesModel::class.java,
                ContextModel::class.java,
                TagsModel::class.java,
                ExtrasModel::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set bits in mask0 tell the constructor which parameters to replace with their declared
        // defaults; for example, with only message and release present, mask0 is 0xfffffffc and
        // the other five take their defaults. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            message,
            release,
            modules,
            contexts,
            tags,
            extra,
            exception,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SentryCrashModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even for null properties; whether a null value reaches the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("release")
        nullableStringAdapter.toJson(writer, value.release)
        writer.name("modules")
        nullableModulesModelAdapter.toJson(writer, value.modules)
        writer.name("contexts")
        nullableContextModelAdapter.toJson(writer, value.contexts)
        writer.name("tags")
        nullableTagsModelAdapter.toJson(writer, value.tags)
        writer.name("extra")
        nullableExtrasModelAdapter.toJson(writer, value.extra)
        writer.name("sentry.interfaces.Exception")
        nullableListOfExceptionModelAdapter.toJson(writer, value.exception)
        writer.endObject()
    }
}
