package com.bravonex.imagelib.enhance

/** The enhance (adjust) step of the filter chain. */
class EnhanceFilter {
    /**
     * One image's adjustments: brightness -150..150, contrast, saturation -100..100, hue (hSL)
     * -180..180, sharpen.
     */
    data class FilterConfig(
        val brightness: Int = 0,
        val contrast: Int = 0,
        val saturation: Int = 0,
        val hSL: Int = 0,
        val sharpen: Float = 0f
    )
}
