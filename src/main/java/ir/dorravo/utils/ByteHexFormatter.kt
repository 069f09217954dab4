/*
 * Formats one byte as two uppercase hex digits plus a colon; for example, 10 becomes 0A: and -1
 * becomes FF:.
 */
package ir.dorravo.utils

internal object ByteHexFormatter : (Byte) -> String {
    override operator fun invoke(byte: Byte): String {
        return String.format("%02X:", byte)
    }
}
