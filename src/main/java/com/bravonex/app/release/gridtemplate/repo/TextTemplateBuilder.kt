package com.bravonex.app.release.gridtemplate.repo

import android.content.Context
import android.text.Layout
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.FontManager
import com.bravonex.app.release.TextItem
import com.bravonex.app.release.TextTypefaceUtils
import com.google.gson.Gson
import java.io.File
import java.io.InputStreamReader

/**
 * Builds the text items of a text template: reads its JSON from the app's assets
 * (text_templates/<name>.json), places its texts on the canvas (scaled from the template's own
 * size) and makes a TextItem of each.
 */
class TextTemplateBuilder {

    /** A template text and where it goes on the canvas: centre (px) and scale. */
    class PlacedText(val item: TextItem2, val centerX: Float, val centerY: Float, val scale: Float)

    /** Reads the template JSON named by assetPath (a name in text_templates/ or a file:///android_asset/ url). */
    fun buildTemplate(context: Context, assetPath: String): TextTemplate {
        val path = when {
            assetPath.startsWith(ASSET_URL) -> assetPath.substring(ASSET_URL.length)
            assetPath.contains("/") -> assetPath
            else -> ASSET_DIR + assetPath
        }
        context.assets.open(path).use { stream ->
            return Gson().fromJson(InputStreamReader(stream, Charsets.UTF_8), TextTemplate::class.java)
        }
    }

    /**
     * Places each text on a canvas of canvasSize: its centre scaled from the template size to the
     * canvas, its scale by the width ratio. A template without a size puts its texts in the middle.
     */
    fun layoutItems(items: List<TextItem2>?, templateSize: Pair<Float, Float>?, canvasSize: Pair<Float, Float>): List<PlacedText> {
        val list = items ?: return emptyList()
        val width = templateSize?.first ?: 0f
        val height = templateSize?.second ?: 0f
        return list.map { item ->
            val center = item.getCenterPoint()
            if (width <= 0f || height <= 0f || center == null) {
                PlacedText(item, canvasSize.first / 2f, canvasSize.second / 2f, item.getScale())
            } else {
                val ratio = canvasSize.first / width
                PlacedText(item, center.first * canvasSize.first / width, center.second * canvasSize.second / height,
                    item.getScale() * ratio)
            }
        }
    }

    /** Makes a TextItem of each placed text: its text, colours, stroke, alignment, font, size, place and angle. */
    fun createItems(list: List<PlacedText>, context: Context, canvasWidth: Int, canvasHeight: Int): List<BaseItem> {
        val items = ArrayList<BaseItem>()
        for (placed in list) {
            val source = placed.item
            val text = TextItem(context, source.getContentString() ?: "")
            text.setCanvasWidth(canvasWidth)
            text.setCanvasHeight(canvasHeight)
            source.getColor()?.let { text.setTextColor(it) }
            if (source.getBorderWidth() > 0f) {
                text.setStrokeEnabled(true)
                text.strokeColor = source.getBorderColor()
                text.strokeWidth = source.getBorderWidth()
            }
            text.setAlignment(
                when (source.getAlignment()) {
                    0 -> Layout.Alignment.ALIGN_NORMAL
                    2 -> Layout.Alignment.ALIGN_OPPOSITE
                    else -> Layout.Alignment.ALIGN_CENTER
                }
            )
            text.setTextSize(source.getFontSize().toFloat())
            source.getFontName()?.let { name ->
                val file = File(FontManager.getInstance(context).getFontDir(), "$name.ttf")
                TextTypefaceUtils.getInstance(context).getTypeface(file)?.let { text.setTypeface(it, name) }
            }
            text.initPosition(canvasWidth, canvasHeight)
            text.setTransform(placed.scale, placed.scale, source.getAngle(), placed.centerX, placed.centerY)
            text.markAdded()
            items.add(text)
        }
        return items
    }

    companion object {
        private const val ASSET_URL = "file:///android_asset/"
        private const val ASSET_DIR = "text_templates/"
    }
}
