package com.bravonex.app.watermark.model

import android.content.Context
import android.graphics.BitmapFactory
import com.bravonex.app.release.WatermarkItem
import com.bravonex.app.watermark.WatermarkBitmap

/**
 * The user's own logo image as a watermark. isNewImage marks an image just picked (its bitmap is
 * then saved into the logo folder by the panel) rather than one already saved there.
 */
class WaterMarkLogoItem(context: Context) : WatermarkItem(context) {
    var imagePath: String? = null
        private set
    var isNewImage: Boolean = false
        private set

    fun setImagePath(path: String?, saveBitmap: Boolean) {
        imagePath = path
        isNewImage = saveBitmap
    }

    /**
     * Decodes the logo no larger than needed and scales its longer side to the target size.
     */
    override fun createWatermarkBitmap(targetWidth: Float, targetHeight: Float, maxDimension: Float): WatermarkBitmap? {
        val path = imagePath ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        while (maxDimension > 0 && longer / (sample * 2) >= maxDimension) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val result = WatermarkBitmap()
        result.bitmap = bitmap
        result.ratio = targetHeight / maxOf(bitmap.width, bitmap.height)
        return result
    }

    override fun cloneItem(context: Context): WatermarkItem {
        val item = WaterMarkLogoItem(context)
        item.setImagePath(imagePath, false)
        copyTo(context, item)
        return item
    }
}
