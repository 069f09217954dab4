/*
 * Builds ids by drawing each character, 16 by default, from 62 letters and digits with one shared
 * SecureRandom.
 */
package ir.dorravo.utils.common

import java.security.SecureRandom

/** Random ids of letters and digits. */
object IdGenerator {
    private const val CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    fun generateId(length: Int = 16): String =
        String(CharArray(length) { CHARACTERS[random.nextInt(CHARACTERS.length)] })
}
