package com.bravonex.app.watermark.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.release.WatermarkItem
import com.bravonex.app.watermark.WatermarkBitmap
import com.bravonex.app.watermark.item.WATER_MARK_TYPE1_APPEND_TEXT
import com.bravonex.app.watermark.item.WaterMarkConstants

/**
 * The user's name (the item's name, empty until one is given) as a watermark: the name followed by the app's brand suffix, drawn as text.
 * The alternative style (WaterMarkConstants.ALT_ID) is drawn in its own typeface.
 * template is the watermark item this one was made from; its placement is taken over.
 */
class WaterMarkNameItem(activity: FragmentActivity?, template: WatermarkItem) :
    WatermarkItem(activity ?: template.context!!) {

    /** The text of the attrib saved for this item (what its text editor last applied). */
    var attribString: String = ""
        private set
    private var defaultName: String = ""
    private var typeface: Typeface? = null

    /** The watermark style shown: the id of its info. */
    val id: Int
        get() = getInfoType()

    val isAlt: Boolean
        get() = id == WaterMarkConstants.ALT_ID

    /** What is drawn: the name (or the default one) with the brand suffix. */
    val nameText: String
        get() = name.orEmpty().ifEmpty { defaultName } + WATER_MARK_TYPE1_APPEND_TEXT

    fun setAttribString(text: String) {
        attribString = text
    }

    fun setDefaultName(text: String) {
        defaultName = text
    }

    fun setText(text: String) {
        name = text
    }

    fun setTypeface(face: Typeface?) {
        typeface = face
    }

    /** Draws nameText at a text size that makes the line as high as the target size. */
    override fun createWatermarkBitmap(targetWidth: Float, targetHeight: Float, maxDimension: Float): WatermarkBitmap? {
        val text = nameText
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            textSize = 128f
            typeface = Typeface.create(this@WaterMarkNameItem.typeface ?: Typeface.DEFAULT, Typeface.BOLD)
            setShadowLayer(2f, 0f, 1f, 0x4D000000)
        }
        val metrics = paint.fontMetrics
        val width = paint.measureText(text).toInt()
        val height = (metrics.descent - metrics.ascent).toInt()
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawText(text, 0f, -metrics.ascent, paint)
        val result = WatermarkBitmap()
        result.bitmap = bitmap
        result.ratio = if (targetHeight > 0) targetHeight / height else 1f
        return result
    }

    override fun cloneItem(context: Context): WatermarkItem {
        val item = WaterMarkNameItem(null, this)
        item.name = name
        item.attribString = attribString
        item.defaultName = defaultName
        item.typeface = typeface
        copyTo(context, item)
        return item
    }
}
