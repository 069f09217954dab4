/*
 * Helpers to read a public field by reflection (static when instance is null) and strip non-ASCII
 * characters.
 */
package ir.dorravo.internal.utils

fun readField(className: String, fieldName: String, instance: Any? = null): Any? =
    Class.forName(className).getField(fieldName)[instance]

fun ignoreNonAsciiChars(string: String): String {
    val regex = Regex("[^\\x00-\\x7F]")
    return string.replace(regex, "")
}
