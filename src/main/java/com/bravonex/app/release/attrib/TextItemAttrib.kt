package com.bravonex.app.release.attrib

/**
 * Attributes of a text watermark: its text on top of the placement.
 */
open class TextItemAttrib : LayoutItem() {
    var text: String = ""
}
