/*
 * Shared helpers: null-tolerant lowercasing fixed to Locale.US so results don't depend on the
 * device locale, running a block with failures logged rather than thrown, and reading one value
 * from a query string.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.Mlog
import java.util.Locale

fun String?.toLowerCase(): String? = this?.toLowerCase(Locale.US)

/**
 * Only Exception is caught, so Errors still propagate; a caught failure is logged under the given
 * tags and then swallowed.
 */
fun tryAndCatch(vararg errorLogTags: String, block: () -> Unit) {
    try {
        block()
    } catch (ex: Exception) {
        Mlog.error.withError(ex).withTag(*errorLogTags).log()
    }
}

fun getQueryParameter(query: String, key: String): String? {
    // Greedy .* puts the match on the last key= in the query, so for "a=1&b=2" with key b the
    // result is "2"; null when key= never appears.
    val pattern = ".*$key=([^&]*)"
    val regex = pattern.toRegex()
    val matches = regex.find(query)
    return matches?.groupValues?.get(1)
}
