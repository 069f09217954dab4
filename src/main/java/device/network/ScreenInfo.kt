package device.network

/**
 * Information about the device screen.
 *
 * @property layoutSize Layout size of the screen.
 * @property width Width of the screen.
 * @property height Height of the screen.
 * @property density Density of the screen.
 * @property orientation Orientation of the screen.
 * @property screenFormat Format of the screen.
 */
internal data class ScreenInfo(
    val layoutSize: Int?,
    val width: Int?,
    val height: Int?,
    val density: Int?,
    val orientation: String?,
    val screenFormat: String?
) {
    /**
     * Keys match the property names, and null values are kept as entries rather than left out of
     * the map.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "layoutSize" to layoutSize,
        "width" to width,
        "height" to height,
        "density" to density,
        "orientation" to orientation,
        "screenFormat" to screenFormat
    )
}
