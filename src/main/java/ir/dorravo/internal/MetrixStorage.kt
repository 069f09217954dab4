package ir.dorravo.internal

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Values kept in the app's SharedPreferences as JSON written by [moshi], so they survive the
 * process.
 */
class MetrixStorage(context: Context, private val moshi: MetrixMoshi) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * A read/write property kept under [key]. Until a value is written, or when the stored JSON
     * cannot be read as [objectClass], it reads [default]; writing null removes the key.
     */
    fun <T> storedObject(key: String, default: T, objectClass: Class<T & Any>): ReadWriteProperty<Any?, T> =
        StoredObject(key, default, objectClass)

    private inner class StoredObject<T>(
        private val key: String,
        private val default: T,
        private val objectClass: Class<T & Any>
    ) : ReadWriteProperty<Any?, T> {
        private var loaded = false
        private var value: T = default

        @Synchronized
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (!loaded) {
                value = read()
                loaded = true
            }
            return value
        }

        @Synchronized
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            loaded = true
            val editor = preferences.edit()
            if (value == null) {
                editor.remove(key)
            } else {
                editor.putString(key, moshi.adapter(objectClass).toJson(value))
            }
            // Written at once, so a value stored just before the process dies is kept.
            editor.commit()
        }

        private fun read(): T {
            val json = preferences.getString(key, null) ?: return default
            return try {
                moshi.adapter(objectClass).fromJson(json) ?: default
            } catch (e: Exception) {
                Mlog.error("Storage", "Stored value could not be read", e, "Key" to key)
                default
            }
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "dorravo_storage"
    }
}
