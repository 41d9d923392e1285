/*
 * Placement kinds, each with an integer code that id also returns.
 */
package com.bravonex.app.watermark.item

sealed class WaterMarkKind(val code: Int) {
    val id: Int get() = code

    object Default : WaterMarkKind(0)
    object Top : WaterMarkKind(1)
    object Center : WaterMarkKind(2)
    object Left : WaterMarkKind(3)
    object Right : WaterMarkKind(4)
    object Bottom : WaterMarkKind(5)
    /**
     * Codes 0 to 6 are matched by WaterMarkItem.kind. None is not matched and maps to Default
     * there.
     */
    object Fill : WaterMarkKind(6)
    /** No kind: nothing chosen yet. */
    object None : WaterMarkKind(-1)
}
