/*
 * Holds an app's package and install details, and every field except packageName defaults to null.
 */
package ir.dorravo.internal.utils.common

class ApplicationDetail(
    val packageName: String?,
    val appVersion: String? = null,
    val installer: String? = null,
    val installationTime: Long? = null,
    val lastUpdateTime: Long? = null,
    val name: String? = null
)
