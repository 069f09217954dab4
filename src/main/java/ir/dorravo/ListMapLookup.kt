/*
 * Turns an index into the string form of the map value keyed by that list entry.
 */
package ir.dorravo

internal class ListMapLookup(private val map: Map<*, *>, private val list: List<*>) : (Int) -> String {
    override fun invoke(idx: Int) = map[list[idx]].toString()
}
