/*
 * Makes the icon-and-text watermark editable and keeps it in step with its inner text item. Moves,
 * scaling, rotation and release write the watermark's centre, scale or rotation into the inner
 * item's text attrib and call notifyChanged after each update. Style changes (alpha, colour,
 * typeface, size, spacing, effect and so on) are applied to the inner item first, then the
 * watermark is rebuilt through applyWatermark(false, getInfoType()). The remaining editing calls
 * go straight to the inner item. Copies are made by cloneItem2, which all three copy entry points
 * share.
 */
package com.bravonex.app.watermark.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout
import android.widget.TextView

import com.google.gson.Gson
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.WatermarkItem
import com.bravonex.app.release.attrib.LayoutItem
import com.bravonex.app.release.text.EditableItem
import com.bravonex.app.release.text.ItemCopyable

/**
 * A watermark drawn from a text item (interTextItem). Text editing calls are forwarded to interTextItem,
 * while position, scale and rotation come from WatermarkItem and are pushed into the inner item's
 * text attrib.
 */
class WaterMarkSocialItem(
    context: Context,
    private val interTextItem: EditableItem
) : WaterMarkSocialDelegateItem(
    context,
    interTextItem
) {

    override fun duplicate(context: Context): BaseItem = cloneItem(context)

    override fun cloneItem(context: Context): WatermarkItem {
        return cloneItem2(context)
    }

    /**
     * Returns the same WaterMarkSocialItem as cloneItem2, typed as Any.
     */
    fun copyItem(context: Context): Any {
        return cloneItem2(context)
    }

    /**
     * After the base release, the final centre is written back so the inner item's attrib matches
     * where the watermark ended up.
     */
    override fun release() {
        super.release()
        interTextItem.getTextAttrib().updateCenterX(getCenterX())
        interTextItem.getTextAttrib().updateCenterY(getCenterY())
        interTextItem.getTextAttrib().notifyChanged()
    }

    fun getTextAttrib() = interTextItem.getTextAttrib()

    /**
     * The value written to the attrib is read back from getScale() after the base update, not
     * taken from the argument.
     */
    override fun setScale(degrees: Float) {
        super.setScale(degrees)
        interTextItem.getTextAttrib().updateScale(getScale())
        interTextItem.getTextAttrib().notifyChanged()
    }

    override fun translate(distanceX: Float, distanceY: Float) {
        super.translate(distanceX, distanceY)
        interTextItem.getTextAttrib().updateCenterX(getCenterX())
        interTextItem.getTextAttrib().updateCenterY(getCenterY())
        interTextItem.getTextAttrib().notifyChanged()
    }

    override fun getCenter(): FloatArray = super.getCenter()

    override fun getWidth() = super.getWidth()

    override fun getHeight() = super.getHeight()

    /**
     * The attrib receives the rotation read back after the base setter runs, so it stores whatever
     * value the base class kept.
     */
    override var rotation: Float
        get() = super.rotation
        set(angle) {
            super.rotation = angle
            interTextItem.getTextAttrib().updateRotation(rotation)
            interTextItem.getTextAttrib().notifyChanged()
        }

    override fun draw(canvas: Canvas) {
        // This resolves to a drawWatermark overload taking a Canvas, not the private String-based
        // one in WaterMarkSocialDelegateItem.
        drawWatermark(canvas)
    }

    /**
     * Mirrors WaterMarkSocialDelegateItem.cloneItem, but it builds a WaterMarkSocialItem and
     * deserialises the copied attrib as a LayoutItem. Here too the attrib is copied through JSON
     * and the source's update listener is then set on the copy.
     */
    fun cloneItem2(context: Context): WaterMarkSocialItem {
        val newInterTextItem = interTextItem.copyItem(context)
        val newItem = WaterMarkSocialItem(
            context, newInterTextItem)
        copyTo(context, newItem)
        newItem.text = text
        newItem.iconResId = iconResId
        newItem.textColor = textColor
        newItem.typeface = typeface

        val srcAttrib = itemAttrib
        var targetAttrib: LayoutItem? = null
        if (null != srcAttrib) {
            val gson = Gson()
            val jsonAttrib = gson.toJson(srcAttrib)
            targetAttrib = gson.fromJson(jsonAttrib, LayoutItem::class.java)
        }
        newItem.itemAttrib = targetAttrib
        val currentAttrib = itemAttrib
        if (null != currentAttrib) {
            val updateListener = currentAttrib.getUpdateListener()
            if (null != updateListener) { newItem.itemAttrib?.setUpdateListener(updateListener) }
        }
        return newItem
    }

    fun getInputText(): String {
        return interTextItem.getInputText()
    }

    /**
     * The text field is what the parent draws beside the icon; the same string is also stored in
     * the attrib and applied to the inner item with handler -1.
     */
    fun updateText(text: String) {
        this.text = text
        interTextItem.getTextAttrib().updateText(this.text)
        interTextItem.getTextAttrib().notifyChanged()
        interTextItem.applyText(text, -1)
    }

    fun applyText(string: String, handler: Int) {
        interTextItem.applyText(string, handler)
    }

    fun getFontName() = interTextItem.getFontName()

    fun getAlignment(): Layout.Alignment? {
        return interTextItem.getAlignment()
    }

    fun isTextModified() = interTextItem.isTextModified()

    fun isEditEnabled() = interTextItem.isEditEnabled()

    fun setResizing(resizing: Boolean) {
        interTextItem.setResizing(resizing)
    }

    fun setEditEnabled(isEnabled: Boolean) {
        interTextItem.setEditEnabled(isEnabled)
    }

    fun setEditableText(text: Editable) {
        interTextItem.setEditableText(text)
    }

    fun resize(prePointF: PointF, afterPointF: PointF) {
        interTextItem.resize(prePointF, afterPointF)
    }

    fun startEditing() {
        interTextItem.startEditing()
    }

    fun stopEditing() {
        interTextItem.stopEditing()
    }

    fun setAlignment(alignType: Layout.Alignment?) {
        interTextItem.setAlignment(alignType)
    }

    fun unbindTextView(pTextView: TextView) {
        interTextItem.unbindTextView(pTextView)
    }

    fun isTextEmpty() = interTextItem.isTextEmpty()

    fun register(item: ItemCopyable) {
        interTextItem.register(item)
    }

    fun unregister(item: ItemCopyable) {
        interTextItem.unregister(item)
    }

    fun bindTextView(pTextView: TextView) {
        interTextItem.bindTextView(pTextView)
    }

    fun getFontColor() = interTextItem.getFontColor()

    fun getFontAlpha() = interTextItem.getFontAlpha()

    /**
     * Each update method changes the inner item and any mirrored field before calling
     * applyWatermark, so the rebuild sees the new values.
     */
    fun updateAlpha(alpha: Int) {
        interTextItem.updateAlpha(alpha)
        this.alpha = alpha
        applyWatermark(false, getInfoType())
    }

    /**
     * textColor and typeface are read by the parent's fallback TextPaint; the inner item's copies
     * feed its own rendered bitmap.
     */
    fun updateTextColor(color: Int) {
        interTextItem.updateTextColor(color)
        textColor = color
        applyWatermark(false, getInfoType())
    }

    fun updateTypeface(fontType: Typeface) {
        interTextItem.updateTypeface(fontType)
        typeface = fontType
        applyWatermark(false, getInfoType())
    }

    /**
     * Size, spacing, style, effect, aspect ratio and rotate change only the inner item; the
     * watermark picks them up through the inner item's rendered text bitmap.
     */
    fun updateTextSize(size: Int) {
        interTextItem.updateTextSize(size)
        applyWatermark(false, getInfoType())
    }

    fun updateLetterSpacing(intervalBetweenLetters: Float) {
        interTextItem.updateLetterSpacing(intervalBetweenLetters)
        applyWatermark(false, getInfoType())
    }

    fun updateStyle() {
        interTextItem.updateStyle()
        applyWatermark(false, getInfoType())
    }

    fun updateSize(size: Float, scale: Float) {
        interTextItem.updateSize(size, scale)
        applyWatermark(false, getInfoType())
    }

    fun updateEffect() {
        interTextItem.updateEffect()
        applyWatermark(false, getInfoType())
    }

    fun updateAspectRatio(aspectRatio: Float, isScale: Boolean) {
        interTextItem.updateAspectRatio(aspectRatio, isScale)
        applyWatermark(false, getInfoType())
    }

    fun updateRotate(rotate: Int) {
        interTextItem.updateRotate(rotate)
        applyWatermark(false, getInfoType())
    }

    /**
     * Unlike the update methods, no applyWatermark call follows here.
     */
    fun applyAttrib(
        context: Context,
        attrib: LayoutItem,
        spellCheck: Boolean,
        isFont: Boolean,
        isColor: Boolean
    ) {
        interTextItem.applyAttrib(context, attrib, spellCheck, isFont, isColor)
    }

    fun getStyleIndex() = interTextItem.getStyleIndex()

    fun getEffectType() = interTextItem.getEffectType()

    fun getShadowRadius() = interTextItem.getShadowRadius()

    fun getShadowOffset() = interTextItem.getShadowOffset()

    fun isShadowBlur() = interTextItem.isShadowBlur()

    fun getSpacing() = interTextItem.getSpacing()

    fun setAllowEdit(allow: Boolean) {
        interTextItem.setAllowEdit(allow)
    }
}
