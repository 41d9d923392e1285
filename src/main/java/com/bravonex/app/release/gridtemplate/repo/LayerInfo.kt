package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

/** One photo layer of a template: its filter, adjustments, flips and placement. */
data class LayerInfo(
    @SerializedName("filterName") val filterName: String? = null,
    @SerializedName("filterLevel") val filterLevel: Float = 0f,
    @SerializedName("enhanceValueDic") val enhanceValueDic: EnhanceValueDic? = null,
    @SerializedName("verticalFlip") val verticalFlip: Int = 0,
    @SerializedName("horizontalFlip") val horizontalFlip: Int = 0,
    @SerializedName("scale") val scale: Float = 1f,
    @SerializedName("angle") val angle: Float = 0f,
    /** "{x, y}" in fractions of the cell. */
    @SerializedName("centerPosition") private val centerPositionString: String? = null
) {
    /** The centre as (x, y); null when absent or unreadable. */
    val centerPosition: Pair<Float, Float>?
        get() = try {
            centerPositionString?.replace("{", "")?.replace("}", "")?.split(",")
                ?.let { Pair(it[0].trim().toFloat(), it[1].trim().toFloat()) }
        } catch (e: Exception) {
            null
        }
}
