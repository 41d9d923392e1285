package com.bravonex.app.release.attrib

/**
 * Attributes of a text watermark: its text on top of the placement.
 */
open class TextItemAttrib : LayoutItem() {
    var text: String = ""

    /** Opacity of the text, 0-255. */
    var alpha: Int = 255

    /** A saved style is usable once it holds a text. */
    val isValid: Boolean
        get() = text.isNotEmpty()

    // Updates the item that owns this attrib makes as it is moved, scaled, turned or retyped.
    fun updateCenterX(x: Float) {
        centerX = x
    }

    fun updateCenterY(y: Float) {
        centerY = y
    }

    fun updateScale(scale: Float) = setScale(scale)

    fun updateRotation(rotation: Float) = setRotation(rotation)

    fun updateText(text: String) {
        this.text = text
    }
}
