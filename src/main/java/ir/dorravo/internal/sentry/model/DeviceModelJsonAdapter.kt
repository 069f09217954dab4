/*
 * Converts DeviceModel to and from JSON objects with Moshi, mapping JSON keys onto the Kotlin
 * properties. fromJson matches each key by its index in the options table, reads the value with
 * the delegate adapter for that value type, and clears that property's bit in a mask. When every
 * bit is cleared it calls the constructor directly; otherwise it calls a reflectively found
 * default-arguments constructor, so absent keys take their declared defaults. toJson writes all
 * thirteen keys in a fixed order using the same delegates.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.moshiAdapter
import java.lang.reflect.Constructor

class DeviceModelJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModel>() {

    /**
     * Index n in this list is both the case number in fromJson's when and the mask bit it clears,
     * so reordering names means renumbering both. Matching is exact, so "Architecture" must appear
     * with that capitalisation, and "family" fills modelFamily.
     */
    private val options = JsonReader.Options.of(
            "model",
            "family",
            "Architecture",
            "manufacturer",
            "orientation",
            "brand",
            "memory_size",
            "free_memory",
            "low_memory",
            "simulator",
            "screen_density",
            "screen_dpi",
            "screen_resolution"
    )

    /**
     * One delegate per value type is shared by every property of that type, so this String adapter
     * serves all eight string properties.
     */
    private val nullableStringAdapter = moshiAdapter(
        moshi,
        String::class.java,
        "model"
    )

    private val nullableLongAdapter = moshiAdapter(
        moshi,
        Long::class.javaObjectType,
        "memorySize"
    )

    private val nullableBooleanAdapter = moshiAdapter(
        moshi,
        Boolean::class.javaObjectType,
        "lowMemory"
    )

    /**
     * Boolean::class.java is the primitive type here, unlike javaObjectType above, to suit the
     * non-nullable simulator property; fromJson rejects a JSON null for it.
     */
    private val booleanAdapter = moshiAdapter(
        moshi,
        Boolean::class.java,
        "simulator"
    )

    private val nullableIntAdapter = moshiAdapter(
        moshi,
        Int::class.javaObjectType,
        "screenDensity"
    )

    @Volatile
    private var constructorRef: Constructor<DeviceModel>? = null

    /**
     * 33 is the exact length of "GeneratedJsonAdapter(DeviceModel)": 21 for the prefix with its
     * parenthesis, 11 for the name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DeviceModel").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceModel {
        var model: String? = null
        var family: String? = null
        var architecture: String? = null
        var manufacturer: String? = null
        var orientation: String? = null
        var brand: String? = null
        var memorySize: Long? = null
        var freeMemory: Long? = null
        var lowMemory: Boolean? = null
        // A primitive needs some starting value. When the key is absent its mask bit stays set,
        // and the constructor's own default replaces this false.
        var simulator: Boolean = false
        var screenDensity: Int? = null
        var screenDpi: String? = null
        var screenResolution: String? = null
        // A cleared bit marks a property read from JSON; set bits fall back to constructor defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for names not in options; the name and its whole
                    // value, nested or not, are skipped, so extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    // -2 is ~1, which clears bit 0. Each later case clears bit n with -(2^n)-1;
                    // for example, index 6 clears 64 via -65.
                    mask = mask and -2
                }
                1 -> {
                    family = nullableStringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    architecture = nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
                3 -> {
                    manufacturer = nullableStringAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    orientation = nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                    mask = mask and -33
                }
                6 -> {
                    memorySize = nullableLongAdapter.fromJson(reader)
                    mask = mask and -65
                }
                7 -> {
                    freeMemory = nullableLongAdapter.fromJson(reader)
                    mask = mask and -129
                }
                8 -> {
                    lowMemory = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and -257
                }
                9 -> {
                    // For a JSON null, Util.unexpectedNull builds an exception naming the property
                    // and the reader's path, and that exception is thrown instead of storing null.
                    simulator = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("simulator",
                            "simulator", reader)
                    mask = mask and -513
                }
                10 -> {
                    screenDensity = nullableIntAdapter.fromJson(reader)
                    mask = mask and -1025
                }
                11 -> {
                    screenDpi = nullableStringAdapter.fromJson(reader)
                    mask = mask and -2049
                }
                12 -> {
                    screenResolution = nullableStringAdapter.fromJson(reader)
                    mask = mask and -4097
                }
            }
        }
        reader.endObject()
        // -8192 is ~0x1FFF, meaning all thirteen low bits are cleared and every key appeared, so
        // no defaults are needed. A body with only "model" and "simulator" leaves mask = -1 & ~1 &
        // ~512 = -514, which takes the reflective branch.
        if (mask == -8192) {
            return DeviceModel(
                    model = model,
                    modelFamily = family,
                    architecture = architecture,
                    manufacturer = manufacturer,
                    orientation = orientation,
                    brand = brand,
                    memorySize = memorySize,
                    freeMemory = freeMemory,
                    lowMemory = lowMemory,
                    simulator = simulator,
                    screenDensity = screenDensity,
                    screenDpi = screenDpi,
                    screenResolution = screenResolution
            )
        } else {
            @Suppress("LocalVariableName")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // The parameter types must match DeviceModel's primary constructor in order and
                // boxing, followed by the Int mask and the marker type of Kotlin's synthetic
                // default-arguments constructor. Any mismatch makes getDeclaredConstructor throw
                // NoSuchMethodException.
                localConstructorRef = DeviceModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
            }
            // The synthetic constructor ignores any argument whose mask bit is still set and uses
            // the declared default instead; the trailing null fills the marker parameter.
            return localConstructorRef.newInstance(
                    model,
                    family,
                    architecture,
                    manufacturer,
                    orientation,
                    brand,
                    memorySize,
                    freeMemory,
                    lowMemory,
                    simulator,
                    screenDensity,
                    screenDpi,
                    screenResolution,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DeviceModel?) {
        // Null is refused here rather than written as JSON null; a caller who wants null output
        // must use the nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written with the same names and in the same order as options. Whether a null
        // property still produces a key depends on the writer's serializeNulls setting.
        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("family")
        nullableStringAdapter.toJson(writer, value.modelFamily)
        writer.name("Architecture")
        nullableStringAdapter.toJson(writer, value.architecture)
        writer.name("manufacturer")
        nullableStringAdapter.toJson(writer, value.manufacturer)
        writer.name("orientation")
        nullableStringAdapter.toJson(writer, value.orientation)
        writer.name("brand")
        nullableStringAdapter.toJson(writer, value.brand)
        writer.name("memory_size")
        nullableLongAdapter.toJson(writer, value.memorySize)
        writer.name("free_memory")
        nullableLongAdapter.toJson(writer, value.freeMemory)
        writer.name("low_memory")
        nullableBooleanAdapter.toJson(writer, value.lowMemory)
        writer.name("simulator")
        booleanAdapter.toJson(writer, value.simulator)
        writer.name("screen_density")
        nullableIntAdapter.toJson(writer, value.screenDensity)
        writer.name("screen_dpi")
        nullableStringAdapter.toJson(writer, value.screenDpi)
        writer.name("screen_resolution")
        nullableStringAdapter.toJson(writer, value.screenResolution)
        writer.endObject()
    }
}
