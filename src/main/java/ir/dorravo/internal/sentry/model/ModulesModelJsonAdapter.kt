/*
 * Converts ModulesModel to and from a JSON object with the single key "Metrix". fromJson skips any
 * other keys and clears bit 0 of mask0 when "Metrix" is read, and toJson always writes that key.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "NullableBooleanElvis", "RemoveExplicitSuperQualifier")
class ModulesModelJsonAdapter(moshi: Moshi) : JsonAdapter<ModulesModel>() {
    private val options = JsonReader.Options.of("Metrix")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
        "metrixVersion")

    @Volatile
    private var constructorRef: Constructor<ModulesModel>? = null

    override fun toString(): String = """GeneratedJsonAdapter(ModulesModel)"""
    override fun fromJson(reader: JsonReader): ModulesModel {
        var metrixVersion: String? = null
        // Stays -1 if "Metrix" never appears, which sends construction through the defaults
        // constructor.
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
                    metrixVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // The declared default is null, so an absent key and an explicit JSON null both end with
        // metrixVersion null: the first through the reflected constructor with mask -1, the second
        // through the direct call.
        return if (mask0 == 0xfffffffe.toInt()) {
         // All parameters with defaults are non-null, can call the constructor
         // directly.
            ModulesModel(metrixVersion = metrixVersion)
        } else {
         // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<ModulesModel> = this.constructorRef
                ?: ModulesModel::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            localConstructor.newInstance(
                metrixVersion,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ModulesModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Metrix")
        nullableStringAdapter.toJson(writer, value.metrixVersion)
        writer.endObject()
    }
}
