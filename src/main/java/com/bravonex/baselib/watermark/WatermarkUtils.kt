package com.bravonex.baselib.watermark

/**
 * Sizes shared by the watermark items.
 */
object WatermarkUtils {
    /** Border of a watermark, as a share of the canvas's shorter side. */
    const val BORDER_RATIO = 0.02f

    /** The watermark text the user last typed ("" when none); the video editor's watermark input starts from it. */
    @JvmStatic
    fun getWatermarkText(): String =
        com.bravonex.baselib.settings.AppPreferences.getInstance().readString("watermark_text", "") ?: ""

    @JvmStatic
    fun setWatermarkText(text: String) {
        com.bravonex.baselib.settings.AppPreferences.getInstance().writeString("watermark_text", text)
    }

    /** A watermark text is one line with something other than blanks in it. */
    @JvmStatic
    fun isValidText(text: String?): Boolean =
        text != null && text.isNotBlank() && text.none { it == '\n' || it == '\r' || it == '\t' }
}
