package com.bravonex.baselib.watermark

/**
 * Sizes shared by the watermark items.
 */
object WatermarkUtils {
    /** Border of a watermark, as a share of the canvas's shorter side. */
    const val BORDER_RATIO = 0.02f
}
