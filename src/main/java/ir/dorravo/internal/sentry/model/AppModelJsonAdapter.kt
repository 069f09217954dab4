/*
 * Converts AppModel to and from a JSON object for Moshi. Reading matches each key against a fixed
 * name list, fills locals through three shared nullable adapters, and clears one mask bit per key
 * seen. The mask then selects either the plain constructor or a reflected default-arguments
 * constructor that is cached after its first lookup. Writing emits the seven properties under the
 * same keys.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AppModelJsonAdapter(moshi: Moshi) : JsonAdapter<AppModel?>() {
    /**
     * Index order here is what selectName returns below, so the when branches 0 to 6 depend on it;
     * moving a name means renumbering its branch and its mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "appVersionName",
        "appVersionCode",
        "appId",
        "packageName",
        "targetSdkVersion",
        "minSdkVersion"
    )
    /**
     * Shared by all four string fields; the last argument is the property name Moshi puts in its
     * error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "appName"
    )
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "appVersionCode"
    )
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "targetSdkVersion"
    )

    /**
     * Filled on first use by the defaults path in fromJson; volatile so a reference set by one
     * thread is seen by others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppModel>? = null
    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("AppModel").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AppModel {
        var appName: String? = null
        var appVersion: String? = null
        var appVersionCode: Long? = null
        var appId: String? = null
        var appPackageName: String? = null
        var targetSdkVersion: Int? = null
        var minSdkVersion: Int? = null
        // Each bit still set marks a parameter that was absent and takes its default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is not consumed by selectName, so both its name and its value
                    // are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appName = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0 even when the JSON value is null, so an explicit null counts as
                    // present.
                    mask = mask and 1.inv()
                }
                1 -> {
                    appVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    appVersionCode = nullableLongAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    appId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    appPackageName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    targetSdkVersion = nullableIntAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    minSdkVersion = nullableIntAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with the low seven bits cleared, meaning all seven keys appeared, so the
        // primary constructor is called directly.
        if (mask == -128) {
            return AppModel(appName, appVersion, appVersionCode, appId, appPackageName, targetSdkVersion, minSdkVersion)
        } else {
            // Example: only name and appId present gives mask -1 & ~1 & ~8 = -10; bits 1, 2, 4, 5
            // and 6 stay set, so those parameters take their null defaults.
            var ctor = constructorRef
            if (ctor == null) {
                // Looks up the Kotlin defaults constructor: the seven property types, then the int
                // mask, then the marker type.
                ctor = AppModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            }
            return ctor.newInstance(
                appName,
                appVersion,
                appVersionCode,
                appId,
                appPackageName,
                targetSdkVersion,
                minSdkVersion,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppModel?) {
        if (value_ == null) {
            // Null input is rejected rather than written; callers wanting JSON null wrap this
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            // Each property is written under the key fromJson matches, so these names must stay in
            // step with options.
            writer.name("name")
            nullableStringAdapter.toJson(writer, value_.appName)
            writer.name("appVersionName")
            nullableStringAdapter.toJson(writer, value_.appVersion)
            writer.name("appVersionCode")
            nullableLongAdapter.toJson(writer, value_.appVersionCode)
            writer.name("appId")
            nullableStringAdapter.toJson(writer, value_.appId)
            writer.name("packageName")
            nullableStringAdapter.toJson(writer, value_.appPackageName)
            writer.name("targetSdkVersion")
            nullableIntAdapter.toJson(writer, value_.targetSdkVersion)
            writer.name("minSdkVersion")
            nullableIntAdapter.toJson(writer, value_.minSdkVersion)
            writer.endObject()
        }
    }
}
