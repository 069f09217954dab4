/*
 * Reads and writes UserModel as a JSON object with keys id, AdvertisementId and AndroidId, all
 * through one String adapter. fromJson clears bits 0 to 2 of mask0 as each key is seen and skips
 * any other key. With all three present it calls the constructor; otherwise it hands the mask to
 * the defaults constructor cached in constructorRef, so absent fields take their defaults. toJson
 * writes the three keys in the same order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import ir.dorravo.internal.moshiAdapter

import java.lang.reflect.Constructor

internal class UserModelJsonAdapter(moshi: Moshi) : JsonAdapter<UserModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "AdvertisementId", "AndroidId")
  private val nullableStringAdapter: JsonAdapter<String> = moshiAdapter(moshi, String::class.java,
      "id")

  @Volatile
  private var constructorRef: Constructor<UserModel>? = null

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("UserModel").append(')')
  }

  override fun fromJson(reader: JsonReader): UserModel {
    var id: String? = null
    var adId: String? = null
    var androidId: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          adId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          androidId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0 to 2 cleared. For example, input holding only AndroidId gives
    // mask0 = 0xfffffffb, and bits 0 and 1 make the defaults constructor use the defaults for id
    // and adId.
    if (mask0 == 0xfffffff8.toInt()) {
      return UserModel(
          id = id,
          adId = adId,
          androidId = androidId
      )
    }

    // Some properties were absent: go through the synthetic defaults constructor
    val localConstructor: Constructor<UserModel> = constructorRef ?:
    UserModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        id,
        adId,
        androidId,
        mask0,
        null
    )
  }

  /**
   * A null value_ throws, so callers writing a nullable UserModel need the nullSafe wrapper named
   * in the message.
   */
  override fun toJson(writer: JsonWriter, value_: UserModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("AdvertisementId")
    nullableStringAdapter.toJson(writer, value_.adId)
    writer.name("AndroidId")
    nullableStringAdapter.toJson(writer, value_.androidId)
    writer.endObject()
  }
}
