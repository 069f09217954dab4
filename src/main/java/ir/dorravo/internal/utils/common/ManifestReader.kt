/*
 * Reads typed values from the manifest meta-data bundle, which is fetched once from
 * ApplicationInfoHelper when the reader is built. If that bundle is null, string reads return null
 * and boolean reads return the default. A boolean can be stored as a real boolean, as the string
 * 1, yes or true, or 0, no or false, in any letter case, or as the integer 1 or 0. Any other value
 * throws.
 */
package ir.dorravo.internal.utils.common

import android.os.Bundle
import java.util.Locale

internal class ManifestReader(
    applicationInfoHelper: ApplicationInfoHelper,
) {
    private val bundle: Bundle? = applicationInfoHelper.getManifestMetaData()

    fun readString(key: String, defaultValue: String? = null): String? =
        bundle?.getString(key, defaultValue)

    fun readNonEmptyString(key: String, defaultValue: String? = null): String? =
        bundle?.getString(key, defaultValue)
            ?.takeIf {
                // A blank stored value, or a blank default, such as "  ", gives null.
                it.isNotBlank()
            }

    fun readBoolean(key: String, defaultValue: Boolean = false): Boolean {
        val exception = RuntimeException("Invalid value for key '$key' in manifest, should be either 'true' or 'false'")
        return when (val value = bundle?.get(key)) {
            is Boolean -> value
            is String -> when (value.toLowerCase(Locale.getDefault())) {
                "1", "yes", "true" -> true
                "0", "no", "false" -> false
                else -> throw exception
            }

            is Int -> when (value) {
                1 -> true
                0 -> false
                else -> throw exception
            }
            null -> defaultValue
            else -> throw exception
        }
    }
}
