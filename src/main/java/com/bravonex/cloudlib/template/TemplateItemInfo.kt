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

    // What the canvas reads when it builds the text item (GridTemplateUtilsKt). Several are the
    // fields above under the canvas's names.
    /** The text (content). */
    var text: String?
        get() = content
        set(value) { content = value }
    /** The text layer's id on the canvas. */
    var layerId: Int = 0
    /** The outline (border) colour. */
    var outlineColor: Int
        get() = borderColor
        set(value) { borderColor = value }
    var shadowOffset: Float = 0f
    var letterSpacing: Float = 0f
    var boldWeight: Float = 0f
    /** Lines of the text; any other count than 1 lays it out in that many columns. */
    var lineCount: Int = 1
    var curved: Boolean = false
    var wrapA: Float = 0f
    var wrapB: Float = 0f
    var wrapC: Float = 0f
    var wrapD: Float = 0f
    /** 1 left, 2 centre, 3 right (alignment). */
    var alignmentType: Int
        get() = alignment
        set(value) { alignment = value }
    /** Line spacing multiplier. */
    var lineSpacing: Float = 1f
    /** Index of a registered font; negative for none. */
    var fontIndex: Int = -1
    /** Folder of the font file named fontName. */
    var fontDir: String? = null
    /** The font file (fontPath). */
    var fontFilePath: String?
        get() = fontPath
        set(value) { fontPath = value }
    /** Centre in percent of the canvas (centerX / centerY). */
    var xPercent: Float
        get() = centerX
        set(value) { centerX = value }
    var yPercent: Float
        get() = centerY
        set(value) { centerY = value }
    /** Scale in percent (baseScale); negative keeps the item's scale. */
    var scalePercent: Float
        get() = baseScale
        set(value) { baseScale = value }
    var flipped: Boolean = false
    /** Place of the text among the template's layers (viewIndex). */
    var itemIndex: Int
        get() = viewIndex
        set(value) { viewIndex = value }
    var zoom: Float = 1f
    /** Where an arranged text sits across: 0 left, 1 centre, 2 right. */
    var alignmentMode: Int = 1
}
