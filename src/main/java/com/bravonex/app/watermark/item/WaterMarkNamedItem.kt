package com.bravonex.app.watermark.item

import com.google.gson.annotations.SerializedName

class WaterMarkNamedItem(
    id: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("thumbImagePath") var thumbImagePath: String = "",
    @SerializedName("scale") var scale: Float = 0f,
    /** The name is drawn centred under the text box instead of left-aligned. */
    @SerializedName("centerAligned") var isCenterAligned: Boolean = false
) : WaterMarkItem(id, WaterMarkKind.Center.code) {

    /**
     * True when id equals currentId, which starts as DEFAULT_ID.
     */
    fun isCurrent(): Boolean = id == WaterMarkConstants.currentId

    fun isAlt(): Boolean = id == WaterMarkConstants.ALT_ID
}
