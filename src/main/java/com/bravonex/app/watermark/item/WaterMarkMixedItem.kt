/*
 * A Gson-serialized entry of kind Left that combines a name, a redId, an image path, a scale and a
 * colour, with the colour defaulting to -1.
 */
package com.bravonex.app.watermark.item

import com.google.gson.annotations.SerializedName

class WaterMarkMixedItem(
    id: Int = 0,
    @SerializedName("name") var name: String = "",
    @SerializedName("redId") var redId: Int = 0,
    @SerializedName("imagePath") var imagePath: String = "",
    @SerializedName("scale") var scale: Float = 0f,
    /** Colour of the user name drawn beside the icon. */
    @SerializedName("color") var color: Int = -1
) : WaterMarkItem(id, WaterMarkKind.Left.code)
