package com.bravonex.app.watermark.model

import android.content.Context
import com.bravonex.app.release.WatermarkItem

/**
 * One of the app's built-in watermark images on the canvas. Its style is the id of the built-in
 * watermark it shows (1 the first style).
 */
class WaterMarkOriginalItem(context: Context) : WatermarkItem(context) {

    fun getStyleType(): Int = getInfoType()

    override fun cloneItem(context: Context): WatermarkItem {
        val item = WaterMarkOriginalItem(context)
        copyTo(context, item)
        return item
    }
}
