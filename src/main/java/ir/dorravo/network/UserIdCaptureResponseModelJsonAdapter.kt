/*
 * Reads and writes UserIdCaptureResponseModel with Moshi. fromJson matches keys against a fixed
 * option list and records in a bitmask which of the defaulted fields appeared. It then calls
 * either the plain constructor or Kotlin's synthetic defaults constructor, which it finds by
 * reflection and caches. toJson writes the fields in declaration order; whether null ids are
 * emitted depends on the writer's serializeNulls setting.
 */
package ir.dorravo.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserIdCaptureResponseModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserIdCaptureResponseModel>() {
    /**
     * The key order here fixes the indexes that selectName returns: 0, 1 and 2.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("availability", "metrixUserId", "automationUserId")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "availability")
    /**
     * One nullable String adapter serves both id fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "metrixUserId")

    @Volatile
    private var constructorRef: Constructor<UserIdCaptureResponseModel>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserIdCaptureResponseModel)"
    }

    override fun fromJson(reader: JsonReader): UserIdCaptureResponseModel {
        var availability: Boolean? = null
        var metrixUserId: String? = null
        var automationUserId: String? = null
        // A set bit means "use the default". Bit 1 is metrixUserId and bit 2 is automationUserId.
        // Starting at -1 treats every parameter as defaulted until its key is seen.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields from
                    // the server do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val temp = booleanAdapter.fromJson(reader)
                    // availability is a non-null Boolean, so an explicit JSON null is an error
                    // here. A missing key is reported later as missingProperty.
                    if (temp == null) {
                        throw Util.unexpectedNull("availability", "availability", reader)
                    }
                    availability = temp
                }
                1 -> {
                    metrixUserId = nullableStringAdapter.fromJson(reader)
                    // Clearing the bit records that the key was present even when its value was
                    // null, so an explicit null replaces the default.
                    mask = mask and 0x0000_0002.inv()
                }
                2 -> {
                    automationUserId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0004.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1 and 2 cleared equals -7, which means both ids were present and the plain
        // constructor is enough. Example: JSON with only availability and metrixUserId gives a
        // mask of -3. That takes the reflective path, where the still-set bit 2 makes
        // automationUserId use its default.
        return if (mask == -7) {
            @Suppress("UNCHECKED_CAST")
            UserIdCaptureResponseModel(
                availability
                    ?: throw Util.missingProperty("availability", "availability", reader),
                metrixUserId,
                automationUserId
            )
        } else {
            // Constructor taking the defaults mask, looked up once and cached
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<UserIdCaptureResponseModel> =
                this.constructorRef
                    ?: UserIdCaptureResponseModel::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The synthetic constructor takes the normal arguments followed by the mask and a null
            // marker. availability must still be present here.
            localConstructor.newInstance(
                availability
                    ?: throw Util.missingProperty("availability", "availability", reader),
                metrixUserId,
                automationUserId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserIdCaptureResponseModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("availability")
        booleanAdapter.toJson(writer, value_.availability)
        writer.name("metrixUserId")
        nullableStringAdapter.toJson(writer, value_.metrixUserId)
        writer.name("automationUserId")
        nullableStringAdapter.toJson(writer, value_.automationUserId)
        writer.endObject()
    }
}
