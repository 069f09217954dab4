package ir.dorravo

import ir.dorravo.internal.utils.common.ManifestReader

/**
 * The app's settings for the SDK, read from the application's manifest meta-data; a missing or
 * blank entry reads as null.
 */
internal class AppManifest(private val manifestReader: ManifestReader) {
    val appId: String?
        get() = manifestReader.readNonEmptyString(APP_ID_KEY)

    val apiKey: String?
        get() = manifestReader.readNonEmptyString(API_KEY_KEY)

    companion object {
        const val APP_ID_KEY = "ir.dorravo.APP_ID"
        const val API_KEY_KEY = "ir.dorravo.API_KEY"
    }
}
