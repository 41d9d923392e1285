package com.bravonex.app.release.layout

import android.text.Layout
import com.google.gson.Gson

/**
 * The text attributes of a text template or of a recent text (Gson): font, style, colours,
 * stroke, alignment and spacing, on top of the text and its placement.
 */
open class LayoutItem : com.bravonex.app.release.attrib.TextItemAttrib() {
    private var fontName: String? = null
    private var styleId: String? = ""
    private var styleName: String? = ""
    var textColor: Int = 0xFFFFFFFF.toInt()
    var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    var textSize: Float = 0f
    /** 0 left, 1 centre, 2 right. */
    var align: Int = 1
    var letterSpacing: Float = 0f
    var lineSpacing: Float = 1f

    @Transient
    private var changeListener: ((LayoutItem) -> Unit)? = null

    fun getFontName(): String? = fontName

    fun setFontName(name: String?) {
        fontName = name
        changeListener?.invoke(this)
    }

    fun getStyleId(): String? = styleId

    fun getStyleName(): String? = styleName

    fun hasStroke(): Boolean = strokeWidth > 0f

    fun getStrokeWidth(): Float = strokeWidth

    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        changeListener?.invoke(this)
    }

    fun getLayoutAlignment(): Layout.Alignment = when (align) {
        0 -> Layout.Alignment.ALIGN_NORMAL
        2 -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_CENTER
    }

    /** The listener hears every change of the attributes; null stops it. */
    fun setOnChangeListener(listener: ((LayoutItem) -> Unit)?) {
        changeListener = listener
    }

    /** A separate copy of these attributes (through Gson) as the given class. */
    fun <T : LayoutItem> deepCopy(type: Class<T>): T {
        val gson = Gson()
        return gson.fromJson(gson.toJson(this), type)
    }
}
