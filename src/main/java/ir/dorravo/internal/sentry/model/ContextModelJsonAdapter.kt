/*
 * Converts ContextModel to and from a JSON object with the keys metrix, app, os, device and user.
 * Each key is handled by a nullable adapter for its model type, which Moshi supplies once when
 * this adapter is built. When reading, a bitmask records which keys appeared, and that decides
 * between the plain constructor and a reflective default-argument constructor that is cached after
 * first use. When writing, all five keys are emitted in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContextModelJsonAdapter(moshi: Moshi) : JsonAdapter<ContextModel>() {
    /**
     * selectName returns a name's index in this list, so this order must match the branches in
     * fromJson; it returns -1 for any unlisted name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("metrix", "app", "os", "device", "user")

    private val nullableSdkModelAdapter: JsonAdapter<SdkModel?> =
            moshi.adapter(
                    SdkModel::class.java, emptySet(), "metrix")

    private val nullableAppModelAdapter: JsonAdapter<AppModel?> =
            moshi.adapter(
                    AppModel::class.java, emptySet(), "app")

    private val nullableOSModelAdapter: JsonAdapter<OSModel?> =
            moshi.adapter(
                    OSModel::class.java, emptySet(), "os")

    private val nullableDeviceModelAdapter: JsonAdapter<DeviceModel?> =
            moshi.adapter(
                    DeviceModel::class.java, emptySet(), "device")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
            moshi.adapter(
                    UserModel::class.java, emptySet(), "user")

    @Volatile
    private var constructorRef: Constructor<ContextModel>? = null
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ContextModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ContextModel = reader.run {
        var metrix: SdkModel? = null
        var app: AppModel? = null
        var os: OSModel? = null
        var device: DeviceModel? = null
        var user: UserModel? = null
        // All bits start set, and each key read clears its own bit (metrix 1, app 2, os 4, device
        // 8, user 16), so a bit still set marks a missing key. An explicit JSON null clears the
        // bit and yields null, not the default, and a repeated key overwrites the earlier value.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    metrix = nullableSdkModelAdapter.fromJson(this)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    app = nullableAppModelAdapter.fromJson(this)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    os = nullableOSModelAdapter.fromJson(this)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    device = nullableDeviceModelAdapter.fromJson(this)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    user = nullableUserModelAdapter.fromJson(this)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // -1 with its five low bits cleared is -32, meaning every key was present and no defaults
        // are needed.
        if (mask0 == -32) {
            ContextModel(
                    metrix = metrix,
                    app = app,
                    os = os,
                    device = device,
                    user = user
            )
        } else {
            // For input with only app and os, the mask is -1 & ~2 & ~4 = -7, which leaves bits 1,
            // 8 and 16 set, so metrix, device and user take ContextModel's declared defaults.
            val localConstructor: Constructor<ContextModel> = this@ContextModelJsonAdapter.constructorRef
                    ?: ContextModel::class.java.getDeclaredConstructor(SdkModel::class.java,
                            AppModel::class.java,
                            OSModel::class.java,
                            DeviceModel::class.java,
                            UserModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this@ContextModelJsonAdapter.constructorRef = it
                            }
            // The mask fills the Int slot, and null fills the marker slot, which only serves to
            // tell this constructor's signature apart.
            localConstructor.newInstance(
                    metrix,
                    app,
                    os,
                    device,
                    user,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ContextModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Keys are written whatever their values, and a null sub-model is passed to its
            // adapter unchanged.
            beginObject()
            writer.name("metrix")
            nullableSdkModelAdapter.toJson(this, value.metrix)
            writer.name("app")
            nullableAppModelAdapter.toJson(this, value.app)
            writer.name("os")
            nullableOSModelAdapter.toJson(this, value.os)
            writer.name("device")
            nullableDeviceModelAdapter.toJson(this, value.device)
            writer.name("user")
            nullableUserModelAdapter.toJson(this, value.user)
            endObject()
        }
    }
}
