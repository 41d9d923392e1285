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
 * A watermark that is also an EditableItem. Text editing calls are forwarded to interTextItem,
 * while position, scale and rotation come from WatermarkItem and are pushed into the inner item's
 * text attrib.
 */
class WaterMarkSocialItem(
    context: Context,
    private val interTextItem: EditableItem
) : WaterMarkSocialDelegateItem(
    context,
    interTextItem
), EditableItem {

    override fun duplicate(context: Context): BaseItem = cloneItem(context)

    /**
     * Both clone paths go through cloneItem2, so copies stay WaterMarkSocialItem rather than the
     * delegate base type.
     */
    override fun cloneItem(context: Context): WatermarkItem {
        return cloneItem2(context)
    }

    override fun copyItem(context: Context): Any {
        return cloneItem2(context)
    }

    /**
     * super.release() runs first so getCenterX/getCenterY report the final position written into
     * the text attrib.
     */
    override fun release() {
        super.release()
        interTextItem.getTextAttrib().updateCenterX(getCenterX())
        interTextItem.getTextAttrib().updateCenterY(getCenterY())
        interTextItem.getTextAttrib().notifyChanged()
    }

    /**
     * Returns the inner item's attrib, so editors change the same object this class pushes
     * geometry into.
     */
    override fun getTextAttrib() = interTextItem.getTextAttrib()

    /**
     * The attrib receives getScale() after super applies the change, not the raw argument.
     */
    override fun setScale(degrees: Float) {
        super.setScale(degrees)
        interTextItem.getTextAttrib().updateScale(getScale())
        interTextItem.getTextAttrib().notifyChanged()
    }

    override fun getScale(): Float = super.getScale()

    /**
     * Translation changes only the center, so only the center is synced.
     */
    override fun translate(distanceX: Float, distanceY: Float) {
        super.translate(distanceX, distanceY)
        interTextItem.getTextAttrib().updateCenterX(getCenterX())
        interTextItem.getTextAttrib().updateCenterY(getCenterY())
        interTextItem.getTextAttrib().notifyChanged()
    }

    override fun getCurrentCenter(): FloatArray = super.getCurrentCenter()

    override fun getWidth() = super.getWidth()

    override fun getHeight() = super.getHeight()

    override fun setRotation(angle: Float) {
        super.setRotation(angle)
        interTextItem.getTextAttrib().updateRotation(getRotation())
        interTextItem.getTextAttrib().notifyChanged()
    }

    override fun draw(canvas: Canvas) {
        drawWatermark(canvas)
    }

    /**
     * Same steps as the base cloneItem, except the attrib is rebuilt as a LayoutItem.
     */
    fun cloneItem2(context: Context): WaterMarkSocialItem {
        val newInterTextItem = interTextItem.copyItem(context)
        val newItem = WaterMarkSocialItem(
            context, newInterTextItem)
        copyTo(context, newItem)
        newItem.text = text
        newItem.iconResId = iconResId

        val srcAttrib = getItemAttrib()
        var targetAttrib: LayoutItem? = null
        if (null != srcAttrib) {
            val gson = Gson()
            val jsonAttrib = gson.toJson(srcAttrib)
            targetAttrib = gson.fromJson(jsonAttrib, LayoutItem::class.java)
        }
        newItem.setItemAttrib(targetAttrib)
        val currentAttrib = getItemAttrib()
        if (null != currentAttrib) {
            val updateListener = currentAttrib.getUpdateListener()
            if (null != updateListener) { newItem.getItemAttrib()?.setUpdateListener(updateListener) }
        }
        return newItem
    }

    override fun getInputText(): String {
        return interTextItem.getInputText()
    }

    override fun updateText(text: String) {
        // this.text is what drawWatermark renders. The attrib and the inner item are updated
        // afterwards so all three hold the same string.
        this.text = text
        interTextItem.getTextAttrib().updateText(this.text)
        interTextItem.getTextAttrib().notifyChanged()
        interTextItem.applyText(text, -1)
    }

    override fun applyText(string: String, handler: Int) {
        interTextItem.applyText(string, handler)
    }

    override fun getFontName() = interTextItem.getFontName()

    override fun getAlignment(): Layout.Alignment {
        return interTextItem.getAlignment()
    }

    override fun isTextModified() = interTextItem.isTextModified()

    override fun isEditEnabled() = interTextItem.isEditEnabled()

    override fun setResizing(resizing: Boolean) {
        interTextItem.setResizing(resizing)
    }

    override fun setEditEnabled(isEnabled: Boolean) {
        interTextItem.setEditEnabled(isEnabled)
    }

    override fun setEditableText(text: Editable) {
        interTextItem.setEditableText(text)
    }

    override fun resize(prePointF: PointF, afterPointF: PointF) {
        interTextItem.resize(prePointF, afterPointF)
    }

    override fun startEditing() {
        interTextItem.startEditing()
    }

    override fun stopEditing() {
        interTextItem.stopEditing()
    }

    override fun setAlignment(alignType: Layout.Alignment) {
        interTextItem.setAlignment(alignType)
    }

    override fun unbindTextView(pTextView: TextView) {
        interTextItem.unbindTextView(pTextView)
    }

    override fun isTextEmpty() = interTextItem.isTextEmpty()

    override fun register(item: ItemCopyable) {
        interTextItem.register(item)
    }

    override fun unregister(item: ItemCopyable) {
        interTextItem.unregister(item)
    }

    override fun bindTextView(pTextView: TextView) {
        interTextItem.bindTextView(pTextView)
    }

    override fun getFontColor() = interTextItem.getFontColor()

    override fun getFontAlpha() = interTextItem.getFontAlpha()

    /**
     * Alpha goes to both the inner item and this item's own alpha. The watermark is then rebuilt
     * so the bitmap reflects the change.
     */
    override fun updateAlpha(alpha: Int) {
        interTextItem.updateAlpha(alpha)
        setItemAlpha(alpha)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateTextColor(color: Int) {
        interTextItem.updateTextColor(color)
        // textColor feeds the TextPaint path in buildTextPaintInfo. Each update* method forwards
        // first, then refreshes, so the rebuilt bitmap reads the new values.
        textColor = color
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateTypeface(fontType: Typeface) {
        interTextItem.updateTypeface(fontType)
        // Stored here because buildTextPaintInfo reads this typeface, not the inner item's.
        typeface = fontType
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateTextSize(size: Int) {
        interTextItem.updateTextSize(size)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateLetterSpacing(intervalBetweenLetters: Float) {
        interTextItem.updateLetterSpacing(intervalBetweenLetters)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateStyle() {
        interTextItem.updateStyle()
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateSize(size: Float, scale: Float) {
        interTextItem.updateSize(size, scale)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateEffect() {
        interTextItem.updateEffect()
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateAspectRatio(aspectRatio: Float, isScale: Boolean) {
        interTextItem.updateAspectRatio(aspectRatio, isScale)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun updateRotate(rotate: Int) {
        interTextItem.updateRotate(rotate)
        refreshWatermark(false, getWatermarkRatio())
    }

    override fun isLocked() = interTextItem.isLocked()

    override fun applyAttrib(
        context: Context,
        attrib: LayoutItem,
        spellCheck: Boolean,
        isFont: Boolean,
        isColor: Boolean
    ) {
        interTextItem.applyAttrib(context, attrib, spellCheck, isFont, isColor)
    }

    override fun getStyleIndex() = interTextItem.getStyleIndex()

    override fun getEffectType() = interTextItem.getEffectType()

    override fun getShadowColor() = interTextItem.getShadowColor()

    override fun getShadowRadius() = interTextItem.getShadowRadius()

    override fun getShadowOffset() = interTextItem.getShadowOffset()

    override fun isShadowBlur() = interTextItem.isShadowBlur()

    override fun getSpacing() = interTextItem.getSpacing()

    override fun setAllowEdit(allow: Boolean) {
        interTextItem.setAllowEdit(allow)
    }
}
