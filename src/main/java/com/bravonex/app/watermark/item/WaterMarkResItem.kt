package com.bravonex.app.watermark.item

import com.google.gson.annotations.SerializedName

/**
 * A Gson-serialized entry of kind Default holding redId, thumbResId and a scale.
 */
class WaterMarkResItem(
    id: Int = 0,
    @SerializedName("redId") var redId: Int = 0,
    @SerializedName("thumbResId") var thumbResId: Int = 0,
    @SerializedName("scale") var scale: Float = 0f
) : WaterMarkItem(id, WaterMarkKind.Default.code)
