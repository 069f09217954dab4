package ir.dorravo.utils

/**
 * Screen details of the device.
 */
data class ScreenInfo(
    val layoutSize: Int?,
    val width: Int?,
    val height: Int?,
    val density: Int?,
    val orientation: String?,
    val screenFormat: String?,
)
