package com.bravonex.app.release.attrib

/**
 * Placement attributes of an item: centre (as a ratio of the canvas); scale and rotation are ItemAttrib's.
 */
open class LayoutItem : ItemAttrib() {
    var centerX: Float = -1f
    var centerY: Float = -1f
}
