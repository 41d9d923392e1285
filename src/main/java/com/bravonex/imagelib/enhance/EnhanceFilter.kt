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
    ) : com.bravonex.imagelib.adjust.config.FilterConfig(
        brightness.toFloat(), contrast.toFloat(), saturation.toFloat(), hSL.toFloat(), sharpen
    ) {
        /** True when any value differs from the unadjusted picture. */
        val isEnabled: Boolean
            get() = brightness != 0 || contrast != 0 || saturation != 0 || hSL != 0 || sharpen != 0f

        /** The adjustments in the form the filter chain (FilterManager, ImageInfo.filterParams) takes. */
        val filterInfo: com.bravonex.imagelib.adjust.config.FilterConfig
            get() = this
    }
}
