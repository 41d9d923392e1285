package com.bravonex.app.watermark.listener

import com.bravonex.app.release.attrib.AlphaItemAttrib
import com.bravonex.app.release.attrib.TextItemAttrib

/**
 * Takes the attributes of a watermark on the canvas, so that their changes are saved for its id.
 */
interface WatermarkStyleListener {
    fun setWaterMarkItemSaverClient(id: Int, type: Int, attrib: TextItemAttrib)
    fun setWaterMarkItemAlphaSaverClient(id: Int, type: Int, attrib: AlphaItemAttrib)
}
