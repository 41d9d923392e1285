package com.bravonex.app.release.attrib

/**
 * Attributes of an image watermark: its opacity (0-255).
 */
open class AlphaItemAttrib : ItemAttrib() {
    var alpha: Int = 255
}
