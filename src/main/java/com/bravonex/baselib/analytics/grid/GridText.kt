/*
 * Describes the text-editing event grid_text: a function type, an action byte, and a background
 * type that defaults to 0. Companion helpers build the event and report it in one call.
 */
package com.bravonex.baselib.analytics.grid

/**
功能：文字编辑功能埋点
name：grid_text
 */
class GridText(private val functionType: Byte,
               private val act: Byte,
               private val backgroundType: Byte = 0) : GridEvent() {

    override fun getEventName(): String = "grid_text"

    override fun toString(): String {
        return "function_type=$functionType&act=$act&background_type=$backgroundType"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridText) return false

        if (functionType != o.functionType) return false
        if (act != o.act) return false
        return backgroundType == o.backgroundType
    }

    override fun hashCode(): Int {
        var result = functionType.toInt()
        result = 31 * result + act
        result = 31 * result + backgroundType
        return result
    }

    companion object {
        @Suppress("NOTHING_TO_INLINE")
        inline fun reportDisplay(functionType: Byte) {
            // Action 1 marks a display, and the background type stays at its default of 0.
            GridText(functionType, 1).reportAsync()
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun reportClick(functionType: Byte) {
            // Action 2 marks a click; as in reportDisplay, the background type is left at its
            // default of 0.
            GridText(functionType, 2).reportAsync()
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun reportAct(functionType: Byte, act: Byte) {
            // Used for any other action code; the byte is passed through without a range check.
            GridText(functionType, act).reportAsync()
        }
    }
}
