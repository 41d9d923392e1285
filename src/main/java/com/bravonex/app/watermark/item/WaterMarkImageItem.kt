/*
 * A Gson-serialized entry with an image path, a thumbnail path and a scale, always of kind Top.
 */
package com.bravonex.app.watermark.item

import com.google.gson.annotations.SerializedName

class WaterMarkImageItem(
    id: Int = 0,
    @SerializedName("imagePath") var imagePath: String = "",
    @SerializedName("thumbImagePath") var thumbImagePath: String = "",
    @SerializedName("scale") var scale: Float = 0f
) : WaterMarkItem(id, WaterMarkKind.Top.code)
