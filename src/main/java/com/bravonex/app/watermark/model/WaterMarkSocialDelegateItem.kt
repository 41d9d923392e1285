/*
 * Builds a watermark image of a social-network icon followed by text, for use as a WatermarkItem.
 * createWatermarkBitmap calls drawWatermark, which prepares two candidate text layouts. One is
 * rendered by the inner EditableItem when it is a TextItem; the other is a measured 128px bold
 * TextPaint. It prefers the rendered bitmap. The icon is decoded lazily from iconResId and scaled
 * to a square thumbnail as tall as the text, then composed with the text into a new pooled bitmap.
 * The icon bitmap and thumbnail are cached between calls. cloneItem rebuilds the item around a
 * copy of the inner text item.
 */
package com.bravonex.app.watermark.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.media.ThumbnailUtils
import android.text.TextPaint
import android.text.TextUtils

import com.google.gson.Gson
import com.bravonex.app.R
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.TextItem
import com.bravonex.app.release.WatermarkItem
import com.bravonex.app.release.BitmapPool
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.release.text.EditableItem
import com.bravonex.app.watermark.WatermarkBitmap
import com.bravonex.app.watermark.listener.WatermarkStyleListener
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.AsyncRunner

open class WaterMarkSocialDelegateItem(
    context: Context,
    private val interTextItem: EditableItem,
) : WatermarkItem(context) {

    /**
     * Base face for the fallback text paint; null means Typeface.DEFAULT, and bold is always
     * applied on top.
     */
    var typeface: Typeface? = null

    var styleListener: WatermarkStyleListener? = null

    /**
     * Text drawn beside the icon; when empty, drawWatermark returns only the icon thumbnail.
     */
    var text: String = ""
    var iconResId = R.drawable.ic_instagram_256
    /**
     * Cached icon scaled to the text height; cleared whenever the icon is decoded again so it is
     * rebuilt at the new size.
     */
    var thumbnail: Bitmap? = null
        private set
    private var defaultBitmap: Bitmap? = null
    /**
     * Opaque white by default; used only by the fallback TextPaint, not by the inner item's
     * rendered bitmap.
     */
    var textColor: Int = 0xFFFFFFFF.toInt()
    /**
     * Effect type of the inner item for which the shadow's blur radius is honoured; for any other
     * type the shadow is drawn unblurred.
     */
    private val shadowEffectType = -21
    /**
     * Measured size of the text part, carrying either a rendered bitmap or the paint to draw with.
     * equals and hashCode compare all six fields, with bitmap and paint compared by their own
     * equals.
     */
    class TextPaintInfo(
        val bitmap: Bitmap?,
        val paint: Paint?,
        val textNameWidth: Int,
        val textNameHeight: Int,
        val ascent: Int = 0,
        val descent: Int = 0
    ) {
        override fun toString(): String {
            return "TextPaintInfo(bitmap=$bitmap, paint=$paint, textNameWidth=$textNameWidth, textNameHeight=$textNameHeight, ascent=$ascent, descent=$descent)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TextPaintInfo) return false

            if (bitmap != other.bitmap) return false
            if (paint != other.paint) return false
            if (textNameWidth != other.textNameWidth) return false
            if (textNameHeight != other.textNameHeight) return false
            if (ascent != other.ascent) return false
            if (descent != other.descent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = bitmap?.hashCode() ?: 0
            result = 31 * result + (paint?.hashCode() ?: 0)
            result = 31 * result + textNameWidth
            result = 31 * result + textNameHeight
            result = 31 * result + ascent
            result = 31 * result + descent
            return result
        }
    }

    override fun duplicate(context: Context): BaseItem = cloneItem(context)

    override fun createWatermarkBitmap(
        scaleRatio: Float,
        watermarkSize: Float,
        alpha: Float
    ): WatermarkBitmap {
        // scaleRatio, watermarkSize and alpha are not used here; the result is null when the icon
        // cannot be decoded.
        val adjustedBitmap: Bitmap? = drawWatermark(text)
        val watermarkBitmap = WatermarkBitmap()
        watermarkBitmap.setBitmap(adjustedBitmap)
        return watermarkBitmap
    }

    private fun buildTextPaintInfo(
        text: String
    ): TextPaintInfo {

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        textPaint.apply {
            color = textColor
            alpha = 255
            // A fixed 128px size, so the icon thumbnail and the whole watermark scale with this
            // value. For example, if ascent is -119 and descent is 31, textNameHeight is 150 and
            // the icon becomes 150x150.
            textSize = 128f
            when (val itemTypeface = this@WaterMarkSocialDelegateItem.typeface) {
                null -> {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
                else -> {
                    typeface = Typeface.create(itemTypeface, Typeface.BOLD)
                }
            }
            setShadowLayer(2f, 0f, 1f, 0x4D000000)
            textAlign = Paint.Align.LEFT
        }

        val fmTextName = textPaint.fontMetrics
        val ascent = fmTextName.ascent.toInt()
        val descent = fmTextName.descent.toInt()
        val textBoundsRect = Rect()

        textPaint.getTextBounds(text, 0, text.length, textBoundsRect)

        val textNameWidth = textPaint.measureText(text).toInt()
        val textNameHeight = descent - ascent

        // The shadow set above is replaced here in every branch, taking offset and colour from the
        // inner item; the same offset is used for x and y.
        if (interTextItem.getEffectType() == shadowEffectType) {
            when(interTextItem.isShadowBlur()) {
                true -> textPaint.setShadowLayer(interTextItem.getShadowRadius(), interTextItem.getShadowOffset(), interTextItem.getShadowOffset(),interTextItem.getShadowColor())
                false -> textPaint.setShadowLayer(0f, interTextItem.getShadowOffset(), interTextItem.getShadowOffset(), interTextItem.getShadowColor())
            }

        } else {
            textPaint.setShadowLayer(0f, interTextItem.getShadowOffset(), interTextItem.getShadowOffset(), interTextItem.getShadowColor())
        }

        // Only width and height are filled in; ascent and descent keep their default of 0.
        return TextPaintInfo(null, textPaint, textNameWidth, textNameHeight)
    }

    /**
     * When the inner item is a TextItem, it renders into a pooled bitmap of its own size, and the
     * reported size is the larger of that size and the returned bitmap's. Otherwise it returns a
     * zero-sized info with no bitmap, so drawWatermark falls back to the paint.
     */
    private fun recycleSourceBitmap(): TextPaintInfo {

        if(interTextItem is TextItem) {
            val textWidth = interTextItem.getWidth().toInt()
            val textHeight = interTextItem.getHeight().toInt()

            val sourceBitmap = BitmapPool.getInstance().createBitmap(
                textWidth,
                textHeight,
                Bitmap.Config.ARGB_8888
            )!!
            val sourceCanvas = Canvas(sourceBitmap)

            val bitmap = interTextItem.createTextBitmap(sourceCanvas)
            val text_name_width = Math.max(textWidth, bitmap.width)
            val text_name_height = Math.max(textHeight, bitmap.height)

            return TextPaintInfo(bitmap, null, text_name_width, text_name_height)
        }

        return TextPaintInfo(null, null, 0, 0)
    }

    private fun drawWatermark(text: String): Bitmap? {
        val sourceTextPaintInfo = recycleSourceBitmap()
        val textPaintInfo = buildTextPaintInfo(text)

        // Use the rendered text bitmap when there is one, else the measured text paint
        var selectedPaintInfo: TextPaintInfo? = null
        AsyncRunner.otherwise(AsyncRunner.ifNotNull(sourceTextPaintInfo.bitmap) {
            selectedPaintInfo = sourceTextPaintInfo
        }) {
            selectedPaintInfo = textPaintInfo
        }

        // The icon is decoded again only when absent or recycled. The old thumbnail is then
        // recycled and dropped, so it is rebuilt from the new decode.
        if (defaultBitmap == null || defaultBitmap!!.isRecycled) {
            val context = TheApplication.getAppContext()
            defaultBitmap = BitmapFactory.decodeResource(
                context.resources, iconResId
            )
            try {
                thumbnail?.recycle()
            } catch (e: Exception) {
            }
            thumbnail = null
        }

        if (defaultBitmap == null) {
            return null
        }

        val paintInfo = selectedPaintInfo
        // With no usable text size there is nothing to scale the icon to, so the full-size icon is
        // returned as is.
        if (paintInfo == null || paintInfo.textNameWidth <= 0 || paintInfo.textNameHeight <= 0) {
            return defaultBitmap
        }

        // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle defaultBitmap. In that case the next
        // call finds it recycled, decodes it again and also discards this thumbnail.
        if (thumbnail == null || thumbnail!!.isRecycled) {
            thumbnail = ThumbnailUtils.extractThumbnail(
                defaultBitmap!!, paintInfo.textNameHeight, paintInfo.textNameHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )
        }

        if (thumbnail == null) {
            return null
        }

        if (TextUtils.isEmpty(text)) {
            return thumbnail
        }

        val layoutMargin = DensityUtils.dpToPx(context, 12f)

        // The margin sits both between icon and text and after the text. For example, with a 150px
        // thumbnail, a 36px margin (12dp at 3x density) and 400px of text, the width is
        // 150+36+400+36 = 622.
        val contentWidth = thumbnail!!.width + layoutMargin + paintInfo.textNameWidth + layoutMargin
        // Height follows the rendered bitmap when there is one, else the measured text height, but
        // never less than the icon.
        val contentHeight = Math.max(thumbnail!!.height, paintInfo.bitmap?.height ?: paintInfo.textNameHeight)

        val bgWatermarkBitmap: Bitmap = BitmapPool.getInstance().createBitmap(
            contentWidth,
            contentHeight,
            Bitmap.Config.ARGB_8888
        )!!

        val bgWatermarkBitmap2Canvas = Canvas(bgWatermarkBitmap)
        val paint = Paint()

        paint.apply {
            // SCREEN blending is used for both the icon and the text bitmap.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            isAntiAlias = true
            isFilterBitmap = true
        }

        bgWatermarkBitmap2Canvas.drawBitmap(thumbnail!!, 0f, 0f, paint)

        // Draw the text bitmap right of the icon, or the plain text when there is no bitmap
        AsyncRunner.otherwise(AsyncRunner.ifNotNull(paintInfo.bitmap) {
            bgWatermarkBitmap2Canvas.drawBitmap(
                paintInfo.bitmap!!, (thumbnail!!.width + layoutMargin).toFloat(), 0f, paint
            )
        }) {
            bgWatermarkBitmap2Canvas.drawText(
                text, (thumbnail!!.width + layoutMargin).toFloat(),
                -paintInfo.ascent.toFloat(), paintInfo.paint!!
            )
        }

        return bgWatermarkBitmap
    }


    /**
     * Creates the copy around a copy of the inner text item, so the two do not share editing
     * state. The icon bitmap and thumbnail are not copied; the copy decodes its own on first draw.
     */
    override fun cloneItem(context: Context): WatermarkItem {
        val newInterTextItem = interTextItem.copyItem(context)
        val newItem = WaterMarkSocialDelegateItem(
            context, newInterTextItem)
        copyTo(context, newItem)
        newItem.text = text
        newItem.iconResId = iconResId
        newItem.textColor = textColor
        newItem.typeface = typeface

        // itemAttrib is deep-copied through a Gson JSON round trip, so later changes to one item's
        // attrib do not reach the other.
        val srcAttrib = itemAttrib
        var targetAttrib: ItemAttrib? = null
        if (null != srcAttrib) {
            val gson = Gson()
            val jsonAttrib = gson.toJson(srcAttrib)
            targetAttrib = gson.fromJson(jsonAttrib, ItemAttrib::class.java)
        }
        newItem.itemAttrib = targetAttrib
        val currentAttrib = itemAttrib
        // The source's update listener is set on the copied attrib as well, so both items report
        // to the same listener.
        if (null != currentAttrib) {
            val updateListener = currentAttrib.getUpdateListener()
            if (null != updateListener) { newItem.itemAttrib?.setUpdateListener(updateListener) }
        }
        return newItem
    }
}
