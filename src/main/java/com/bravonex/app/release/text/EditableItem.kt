package com.bravonex.app.release.text

import android.content.Context
import android.graphics.PointF
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout
import android.graphics.Color
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.bravonex.app.release.attrib.LayoutItem
import com.bravonex.app.release.attrib.TextItemAttrib

/**
 * The text item a social watermark wraps and forwards its editing calls to: the keyboard editor's
 * EditableItem (which TextItem implements) under the names the watermark calls. The forwards map
 * onto the editor's members; a plain text item draws no shadow effect and has no lock, so those
 * read as absent (effect 0, no shadow, unlocked).
 */
interface EditableItem : com.bravonex.app.release.item.EditableItem {
    /** The stored attributes of the text (its text and placement), which the watermark keeps in step. */
    fun getTextAttrib(): TextItemAttrib

    fun copyItem(context: Context): EditableItem

    fun getFontName(): String?

    fun getAlignment(): Layout.Alignment?

    fun setAlignment(alignment: Layout.Alignment?)

    fun isEdited(): Boolean

    fun setTextSize(size: Float)

    fun setLetterSpacing(spacing: Float, refresh: Boolean)

    fun applyStyle()

    fun getTextColor(): Int

    fun getLetterSpacing(): Float

    fun getInputText(): String = getContentText() ?: ""

    fun updateText(text: String) = updateText(text, -1)

    fun applyText(text: String, wrapWidth: Int) = updateText(text, wrapWidth)

    fun isTextModified(): Boolean = isEdited()

    fun isEditEnabled(): Boolean = isEdited()

    fun setEditEnabled(enabled: Boolean) = setEdited(enabled)

    fun setResizing(resizing: Boolean) = setLowQuality(resizing)

    fun setEditableText(text: Editable) = updateSpans(text)

    fun resize(from: PointF, to: PointF) = moveCenter(from, to)

    fun startEditing() = setEdited(true)

    fun stopEditing() = setEdited(false)

    fun isTextEmpty(): Boolean = getContentText().isNullOrEmpty()

    fun updateTextColor(color: Int) = setTextColor(color)

    fun updateTypeface(typeface: Typeface) = setTypeface(typeface)

    fun updateTextSize(size: Int) = setTextSize(size.toFloat())

    fun updateLetterSpacing(spacing: Float) = setLetterSpacing(spacing, true)

    fun updateStyle() = applyStyle()

    fun updateEffect() = applyStyle()

    fun isLocked(): Boolean = false

    fun getEffectType(): Int = 0

    fun getShadowColor(): Int = 0

    fun getShadowRadius(): Float = 0f

    fun getShadowOffset(): Float = 0f

    fun isShadowBlur(): Boolean = false

    fun bindTextView(view: TextView) {
        view.text = getContentText()
    }

    fun unbindTextView(view: TextView) {
        view.text = null
    }

    /** A plain text item keeps no copies to tell; an item that does overrides these. */
    fun register(item: ItemCopyable) {}

    fun unregister(item: ItemCopyable) {}

    fun getFontColor(): Int = getTextColor()

    fun getFontAlpha(): Int = Color.alpha(getTextColor())

    fun updateAlpha(alpha: Int) = setTextColor(ColorUtils.setAlphaComponent(getTextColor(), alpha))

    fun updateSize(size: Float, scale: Float) = setTextSize(size * scale)

    fun updateAspectRatio(aspectRatio: Float, isScale: Boolean) = applyStyle()

    fun updateRotate(rotate: Int) = applyStyle()

    /** Takes the stored placement and text of [attrib] into the text attrib. */
    fun applyAttrib(context: Context, attrib: LayoutItem, spellCheck: Boolean, isFont: Boolean, isColor: Boolean) {
        val target = getTextAttrib()
        target.centerX = attrib.centerX
        target.centerY = attrib.centerY
        target.setScale(attrib.getScale())
        target.setRotation(attrib.getRotation())
        if (attrib is com.bravonex.app.release.attrib.TextItemAttrib && attrib.text.isNotEmpty()) {
            updateText(attrib.text)
        }
    }

    fun getStyleIndex(): Int = -1

    fun getSpacing(): Float = getLetterSpacing()

    fun setAllowEdit(allow: Boolean) = setEdited(allow)
}
