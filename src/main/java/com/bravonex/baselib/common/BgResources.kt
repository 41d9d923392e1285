package com.bravonex.baselib.common

/**
 * Built-in background colours (ARGB). `colors` is the full solid-colour palette; the two
 * "shifting" lists are the defaults that pad a short recent-colour list (one for lists of 0-1
 * entries, one for 2-3 entries) so the colour strip is never nearly empty.
 */
object BgResources {
    @JvmField
    val colors = intArrayOf(
        0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFF9E9E9E.toInt(), 0xFFF44336.toInt(),
        0xFFE91E63.toInt(), 0xFF9C27B0.toInt(), 0xFF673AB7.toInt(), 0xFF3F51B5.toInt(),
        0xFF2196F3.toInt(), 0xFF03A9F4.toInt(), 0xFF00BCD4.toInt(), 0xFF009688.toInt(),
        0xFF4CAF50.toInt(), 0xFF8BC34A.toInt(), 0xFFCDDC39.toInt(), 0xFFFFEB3B.toInt(),
        0xFFFFC107.toInt(), 0xFFFF9800.toInt(), 0xFFFF5722.toInt(), 0xFF795548.toInt()
    )

    @JvmField
    val colorsShifting0Or1 = intArrayOf(
        0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFFF44336.toInt(), 0xFFFFEB3B.toInt(),
        0xFF4CAF50.toInt(), 0xFF2196F3.toInt(), 0xFF9C27B0.toInt()
    )

    @JvmField
    val colorsShifting2Or3 = intArrayOf(
        0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFFF44336.toInt(), 0xFF2196F3.toInt(),
        0xFF4CAF50.toInt()
    )
}
