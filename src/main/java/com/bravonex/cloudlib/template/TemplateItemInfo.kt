package com.bravonex.cloudlib.template

import android.graphics.Typeface
import com.bravonex.baselib.grid.TextSelectionColor

/** One text of a template, as the canvas builds a text item from it. */
class TemplateItemInfo {
    var styleName: String? = null
    var content: String? = null
    var styleIndex: Int = 0
    var fontName: String? = null
    var fontPath: String? = null
    var typeface: Typeface? = null
    var textColor: Int = 0
    var textAlpha: Int = 255
    var borderColor: Int = 0
    var borderWidth: Float = 0f
    var itemType: Int = 0
    /** Degrees. */
    var rotation: Float = 0f
    var alignment: Int = 0
    /** Centre in percent of the canvas. */
    var centerX: Float = 0f
    var centerY: Float = 0f
    var textSize: Float = 0f
    var baseScale: Float = 0f
    var backgroundColor: Int = 0
    var hasShadow: Boolean = false
    var shadowRadius: Float = 0f
    var shadowDx: Float = 0f
    var shadowDy: Float = 0f
    var shadowColor: Int = 0
    var colorSelections: ArrayList<TextSelectionColor>? = null
    var viewIndex: Int = 0
}
