/*
 * Converts TagsModel to and from a JSON object with eleven keys using Moshi. fromJson matches each
 * key by its position in options, reads it with the String, Int or Boolean adapter for that field,
 * and clears that position's bit in mask0; unknown keys are skipped. When every key was seen it
 * calls the constructor directly. Otherwise it passes the bitmask to the Kotlin defaults
 * constructor, looked up once by reflection and kept in constructorRef. toJson writes the same
 * keys in the same order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import ir.dorravo.internal.moshiAdapter

import java.lang.reflect.Constructor

internal class TagsModelJsonAdapter(moshi: Moshi) : JsonAdapter<TagsModel>() {
  /**
   * Each name's index here is both its branch number in fromJson's when and its bit position in
   * mask0, so reordering names means moving both. The key os.rooted fills the rooted field, and
   * app fills packageName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("brand",
      "app", "engine", "targetSDKVersion", "minSDKVersion", "environment", "level",
      "os", "os.rooted", "sessionNumber", "attributed")
  private val nullableStringAdapter: JsonAdapter<String> = moshiAdapter(moshi, String::class.java,
      "brand")

  private val nullableIntAdapter: JsonAdapter<Int> = moshiAdapter(moshi, Int::class.javaObjectType,
      "targetSDKVersion")

  private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshiAdapter(moshi, Boolean::class.javaObjectType,
      "rooted")

  @Volatile
  private var constructorRef: Constructor<TagsModel>? = null

  /**
   * The 31 only presizes the builder.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("TagsModel").append(')')
  }

  override fun fromJson(reader: JsonReader): TagsModel {
    var brand: String? = null
    var packageName: String? = null
    var engineName: String? = null
    var targetSDKVersion: Int? = null
    var minSDKVersion: Int? = null
    var environment: String? = null
    var level: String? = null
    var os: String? = null
    var rooted: Boolean? = null
    var sessionNumber: Int? = null
    var attributed: Boolean? = null
    // All bits start set, and each seen key clears its own bit, so a set bit among the low eleven
    // marks that key as absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value and clears its already cleared bit again.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          brand = nullableStringAdapter.fromJson(reader)
          // Bit n's mask is all ones except 1 shl n: 0xfffffffe clears bit 0, and bit 10 uses
          // 0xfffffbff.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          packageName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          engineName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          targetSDKVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          minSDKVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          environment = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          level = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          os = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          rooted = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          sessionNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          attributed = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 is -1 with bits 0 to 10 cleared, so this holds only when all eleven keys
    // appeared. A key present with JSON null still counts as seen, and the value its adapter
    // returned is passed rather than the default.
    if (mask0 == 0xfffff800.toInt()) {
      return TagsModel(
          brand = brand,
          packageName = packageName,
          engineName = engineName,
          targetSDKVersion = targetSDKVersion,
          minSDKVersion = minSDKVersion,
          environment = environment,
          level = level,
          os = os,
          rooted = rooted,
          sessionNumber = sessionNumber,
          attributed = attributed
      )
    }

    // Some properties were absent: go through the synthetic defaults constructor
    val localConstructor: Constructor<TagsModel> = constructorRef ?:
    TagsModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java,
        Boolean::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    // For example, input holding only brand and app leaves mask0 = 0xfffffffc, so bits 2 to 10
    // tell the constructor to use defaults for the other nine parameters. The trailing null fills
    // the marker parameter.
    return localConstructor.newInstance(
        brand,
        packageName,
        engineName,
        targetSDKVersion,
        minSDKVersion,
        environment,
        level,
        os,
        rooted,
        sessionNumber,
        attributed,
        mask0,
        null
    )
  }

  /**
   * All eleven names are written unconditionally, and the writer's serializeNulls setting decides
   * whether a null value keeps its name in the output.
   */
  override fun toJson(writer: JsonWriter, value_: TagsModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("brand")
    nullableStringAdapter.toJson(writer, value_.brand)
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.packageName)
    writer.name("engine")
    nullableStringAdapter.toJson(writer, value_.engineName)
    writer.name("targetSDKVersion")
    nullableIntAdapter.toJson(writer, value_.targetSDKVersion)
    writer.name("minSDKVersion")
    nullableIntAdapter.toJson(writer, value_.minSDKVersion)
    writer.name("environment")
    nullableStringAdapter.toJson(writer, value_.environment)
    writer.name("level")
    nullableStringAdapter.toJson(writer, value_.level)
    writer.name("os")
    nullableStringAdapter.toJson(writer, value_.os)
    writer.name("os.rooted")
    nullableBooleanAdapter.toJson(writer, value_.rooted)
    writer.name("sessionNumber")
    nullableIntAdapter.toJson(writer, value_.sessionNumber)
    writer.name("attributed")
    nullableBooleanAdapter.toJson(writer, value_.attributed)
    writer.endObject()
  }
}
