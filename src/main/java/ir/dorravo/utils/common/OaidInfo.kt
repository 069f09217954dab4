/*
 * Holds an OAID and its limit-tracking flag; a null or blank OAID counts as unavailable.
 */
package ir.dorravo.utils.common

data class OaidInfo(
    val oaid: String? = null,
    val isLimitedOaidTracking: Boolean? = null
) {
    fun notAvailable(): Boolean {
        return oaid.isNullOrBlank()
    }
}
