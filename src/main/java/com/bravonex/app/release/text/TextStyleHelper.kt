package com.bravonex.app.release.text

import android.content.Context
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.attrib.TextItemAttrib
import com.bravonex.app.watermark.model.WaterMarkNameItem

/**
 * Applies a saved text style (TextItemAttrib) to an item on the canvas: its text, and its place
 * (centre, scale, rotation) once one has been stored.
 */
object TextStyleHelper {
    /**
     * recordHistory: whether the change goes into the text editor's undo history; the watermark
     * panel applies saved styles without it.
     */
    fun applyStyle(item: BaseItem, context: Context, attrib: TextItemAttrib, recordHistory: Boolean) {
        if (attrib.text.isNotEmpty()) {
            when (item) {
                is WaterMarkNameItem -> item.setText(attrib.text)
                is EditableItem -> item.updateText(attrib.text)
            }
        }
        if (attrib.isInitialized()) {
            item.setCenterX(attrib.getX())
            item.setCenterY(attrib.getY())
            item.setScale(attrib.getScale())
            item.rotation = attrib.getRotation()
        }
    }
}
