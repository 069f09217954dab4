/*
 * Decodes a signature string and stores the parsed SDKSignature in signature, using
 * MetrixInternals.appId as the decoding key.
 */
package ir.dorravo

import android.util.Base64
import com.squareup.moshi.Moshi
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import kotlin.text.Charsets

class SdkSignatureStore {
    var signature: SDKSignature? = null
    fun applySignature(encodedSignature: String) {
        val appId: String = MetrixInternals.appId
        var key = ""
        var i = 0
        // The key repeats appId until it reaches the signature's length, so appId "ab" and a
        // five-character signature give "ababa".
        while (key.length < encodedSignature.length) {
            if (i == appId.length) {
                i = 0
            }
            key += appId[i]
            i++
        }
        var base64Signature = ""
        // Each letter is shifted back by its key letter plus a fixed offset, modulo 26, and keeps
        // its case.
        for (j in encodedSignature.indices) {
            if (encodedSignature[j].isLowerCase()) {
                base64Signature += (97 + (encodedSignature[j] - key[j].toLowerCase() + 26 + 14) % 26).toChar()
            } else if (encodedSignature[j].isUpperCase()) {
                base64Signature += Character.toUpperCase(
                    (97 + (Character.toLowerCase(encodedSignature[j]) - Character.toLowerCase(key[j]) + 26 + 14) % 26).toChar()
                )
            } else {
                // Characters other than letters are kept as they are
                base64Signature += encodedSignature[j]
            }
        }
        // Base64 decoding runs outside the try, so its failures are not wrapped in
        // MetrixException.
        val signatureJson: String = String(Base64.decode(base64Signature, Base64.URL_SAFE), Charsets.UTF_8)
        // A null or failed parse throws MetrixException, and signature keeps its previous value.
        signature = try {
            Moshi.Builder().build().adapter(SDKSignature::class.java).fromJson(signatureJson)
                ?: throw MetrixException("Invalid SDK signature was provided")
        } catch (ex: Exception) {
            throw MetrixException("Invalid SDK signature was provided")
        }
    }

}
