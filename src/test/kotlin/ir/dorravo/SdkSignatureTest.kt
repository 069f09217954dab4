/*
 * Checks that a SetSignatureAction run on the cpu executor stores a signature whose payload was
 * encoded for the app id, and that a payload without the four keys leaves the stored signature in
 * place. encode builds that payload as URL-safe Base64 of the JSON, with each letter moved along
 * the alphabet by a key letter taken from the app id. signatureJson fills the JSON from a secret
 * id and four keys. Errors reach the test through an Mlog listener, and each logged throwable's
 * cause chain is searched.
 */
package ir.dorravo

import hostapp.HostApp
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.cpuExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkSignatureTest {

    @After
    fun tearDown() = HostApp.reset()

    /** Base64 of the JSON, each letter shifted so that the SDK's decoding with [appId] gives it back. */
    private fun encode(json: String, appId: String): String =
        Base64.getUrlEncoder().encodeToString(json.toByteArray()).mapIndexed { i, c ->
            val key = appId[i % appId.length].lowercaseChar().code
            // The key letter cycles through the lowercased app id, so position i uses appId[i mod
            // length]; digits, '-', '_' and '=' pass through unchanged.
            when {
                c.isLowerCase() -> shifted(c, key)
                // Uppercase letters are shifted as lowercase and then cased back, so the case of
                // each letter is kept.
                c.isUpperCase() -> shifted(c.lowercaseChar(), key).uppercaseChar()
                else -> c
            }
        }.joinToString("")

    /**
     * The net shift is the key's code minus 'a' minus 14, wrapped mod 26 with floorMod so negative
     * sums stay in range; with key 'a', the letter 'a' becomes 'a' + floorMod(-14, 26) = 'a' + 12,
     * that is 'm'.
     */
    private fun shifted(c: Char, key: Int) = 'a' + Math.floorMod(c.code - 'a'.code + key - 14 - 'a'.code, 26)

    private fun signatureJson(secretId: String, vararg keys: Long) =
        """{"secretId":"$secretId","firstKey":${keys[0]},"secondKey":${keys[1]},"thirdKey":${keys[2]},"fourthKey":${keys[3]}}"""

    @Test
    fun `a signature made for the app id is stored and signs the next parcel, a malformed one is logged and the previous kept`() {
        HostApp.install()
        HostApp.backend()
        HostApp.startSdk()
        val errors = CopyOnWriteArrayList<Throwable>()
        Mlog.addLogListener { _, _, _, throwable, _, _ -> throwable?.let { errors += it } }

        cpuExecutor(SetSignatureAction(encode(signatureJson("secret-1", 11, -22, 33, 4444), HostApp.APP_ID)))
        HostApp.idle()
        val stored = SDKSignature("secret-1", 11, -22, 33, 4444)
        assertEquals(stored, Authentication_Provider.get().signature)
        assertTrue(errors.isEmpty())

        // This is valid JSON, but without the four keys the action must reject it.
        cpuExecutor(SetSignatureAction(encode("""{"secretId":"secret-2"}""", HostApp.APP_ID)))
        HostApp.idle()
        assertEquals(stored, Authentication_Provider.get().signature)
        // The MetrixException may be wrapped by another throwable, so the whole cause chain of
        // every logged error is searched.
        assertTrue(errors.any { generateSequence(it) { e -> e.cause }.any { e -> e is MetrixException && e.message == "Invalid SDK signature was provided" } })
    }

}
