/*
 * A base watermark entry with a serialized id and a private type code, which kind maps to a
 * WaterMarkKind.
 */
package com.bravonex.app.watermark.item

import com.google.gson.annotations.SerializedName

open class WaterMarkItem(@SerializedName("id") var id: Int, private val type: Int) {

    val kind: WaterMarkKind
        get() = when (type) {
            WaterMarkKind.Default.code -> WaterMarkKind.Default
            WaterMarkKind.Top.code -> WaterMarkKind.Top
            WaterMarkKind.Left.code -> WaterMarkKind.Left
            WaterMarkKind.Center.code -> WaterMarkKind.Center
            WaterMarkKind.Right.code -> WaterMarkKind.Right
            WaterMarkKind.Bottom.code -> WaterMarkKind.Bottom
            WaterMarkKind.Fill.code -> WaterMarkKind.Fill
            else -> WaterMarkKind.Default
        }
}
