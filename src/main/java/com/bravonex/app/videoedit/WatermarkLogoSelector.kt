package com.bravonex.app.videoedit

/**
 * A panel that can put a logo image on the video as a watermark (the watermark panel). The editor
 * hands it the logo picked in the image picker.
 */
interface WatermarkLogoSelector {
    fun selectLogoWatermark(imagePath: String)
}
