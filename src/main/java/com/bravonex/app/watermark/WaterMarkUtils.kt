/*
 * Builds watermark text items and reports watermark usage. Both builders create a TextItem, size
 * it to a canvas, set a default font when the item needs one, set its text and position, lay it
 * out, and save a snapshot of its state last of all. trimText removes line-break and tab
 * characters from text. reportWaterMarkUsage counts the watermark items on the photo view by class
 * and sends the same counts to three analytics events. It reads entry source and stats context
 * from global state, but keeps no state of its own.
 */
package com.bravonex.app.watermark

import android.content.Context
import android.graphics.Color
import com.bravonex.app.common.AppState
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc
import com.bravonex.app.release.ActionListener
import com.bravonex.app.release.FontManager
import com.bravonex.app.release.ItemType
import com.bravonex.app.release.TextItem
import com.bravonex.app.release.text.TextPreset
import com.bravonex.app.watermark.model.WaterMarkLogoItem
import com.bravonex.app.watermark.model.WaterMarkNameItem
import com.bravonex.app.watermark.model.WaterMarkSocialItem
import com.bravonex.baselib.analytics.event.EventType
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.event.WatermarkEvent
import com.bravonex.baselib.analytics.grid.GridEditdetailWatermark
import com.bravonex.baselib.analytics.vido.StatsState
import com.bravonex.baselib.analytics.vido.WatermarkStats

object WaterMarkUtils {

    fun createTextItem(context: Context, text: String, width: Int, height: Int): TextItem {
        //TextItem
        val item = TextItem(context, "")
        // The preset goes on first, and the canvas size, font, text and colour are set after it.
        item.applyPreset(TextPreset.Default.defaultPreset())
        item.setCanvasWidth(width)
        item.setCanvasHeight(height)

        //text font
        if (item.needsDefaultFont()) {
            val id = FontManager.getInstance(item.context!!).getFontId("Pacifico")
            // An id of 0 means the font was not found, so the item keeps whatever font it already
            // has.
            if (id != 0) {
                item.setFontId(id)
            }
        }
        //text text
        item.setText(text)
        //text size
        item.initPosition(item.getCanvasWidth(), item.getCanvasHeight())
        //text color
        item.setTextColor(Color.WHITE)
        item.updateLayout()
        // The snapshot is taken after every setter and the layout pass, so it records the fully
        // configured item.
        item.originalState = item.getCurrentState()
        return item
    }

    /**
     * Characters are removed anywhere in the string, not only at the ends, and spaces are kept;
     * for example "a\r\nb\tc" becomes "abc", and empty input stays empty.
     */
    fun trimText(input: String): String {
        var result = input
        result = result.replace("\n", "")
        result = result.replace("\r", "")
        result = result.replace("\t", "")
        return result
    }

    fun createTextItemFromView(context: Context?, listener: ActionListener?): TextItem? {
        // Returns null if either argument is null. Otherwise the size comes from the canvas view's
        // layout params, and applyStyle is used instead of a preset, with no colour set.
        if (context != null && listener != null) {
            //TextItem
            val item = TextItem(context, "")
            item.setCanvasWidth(listener.canvasView.layoutParams.width)
            item.setCanvasHeight(listener.canvasView.layoutParams.height)
            //text font
            if (item.needsDefaultFont()) {
                val id = FontManager.getInstance(context).getFontId("Pacifico")
                if (id != 0) {
                    item.setFontId(id)
                }
            }
            //text text
            item.setText("")
            //text size
            item.initPosition(item.getCanvasWidth(), item.getCanvasHeight())
            item.applyStyle()
            item.updateLayout()
            item.originalState = item.getCurrentState()
            return item
        }
        return null
    }
    
    fun reportWaterMarkUsage(listener: ActionListener?) {
        // Does nothing if the listener or its photoView is null.
        listener?.photoView?.let { canvasView ->
            var type1Count: Byte = 0
            var type2Count: Byte = 0
            var type3Count: Byte = 0
            var socialFlag: Short = 0
            // A null item list skips the loop, so all counts report as zero. Items of other
            // classes are ignored, and the social check runs before the name and logo checks.
            canvasView.getItems(ItemType.Watermark)?.forEach { item ->
                if (item is WaterMarkSocialItem) {
                    type3Count++
                    // each social info type sets its own bit, counted from 4000
                    val index: Int = item.getInfoType() - 4000
                    if (index >= 0) {
                        // For example, info type 4002 gives index 2 and ORs in 4. Types below 4000
                        // are counted but set no bit, and duplicate types set the same bit again.
                        socialFlag = (socialFlag.toInt() or (1 shl index)).toShort()
                    }
                } else if (item is WaterMarkNameItem) {
                    type2Count++
                } else if (item is WaterMarkLogoItem) {
                    type1Count++
                }
            }

            // The three events below carry the same counts and flag and differ only in their
            // context fields. Each is sent asynchronously.
            GridEditdetailWatermark(
                GridFinalSaveInfoc.toSourceCode(AppState.entrySource),
                EventType.Custom.code,
                0,
                type1Count,
                type2Count,
                type3Count,
                socialFlag,
                ""
            ).reportAsync()

            WatermarkEvent(
                StatsContext.source,
                StatsContext.function,
                0,
                EventType.Custom.code,
                0,
                type1Count,
                type2Count,
                type3Count,
                socialFlag
            ).reportAsync()

            WatermarkStats(
                StatsState.instance.getFeature(), StatsState.instance.getMode(),
                0,
                EventType.Custom.code,
                0,
                type1Count,
                type2Count,
                type3Count,
                socialFlag
            ).reportAsync()
        }
    }
}
