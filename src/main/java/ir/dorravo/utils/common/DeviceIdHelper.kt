/*
 * Reads the device's android id from the secure settings.
 */
package ir.dorravo.utils.common

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

internal class DeviceIdHelper(private val context: Context) {
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
