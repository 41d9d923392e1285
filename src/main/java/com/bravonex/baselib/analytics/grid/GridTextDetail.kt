/*
 * Describes the text template event grid_text_detail: a function type, a template id and an action
 * byte. equals and hashCode cover all three, and companion helpers handle the display and click
 * actions.
 */
package com.bravonex.baselib.analytics.grid

/**
功能：文字模板埋点
name：grid_text_detail
 */
class GridTextDetail(private val functionType: Byte,
               private val templateId: String,
               private val act: Byte) : GridEvent() {

    override fun getEventName(): String = "grid_text_detail"

    override fun toString(): String {
        // For example, function type 3, template id t1 and act 2 give
        // function_type=3&template_id=t1&act=2.
        return "function_type=$functionType&template_id=$templateId&act=$act"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridTextDetail) return false

        if (functionType != o.functionType) return false
        if (templateId != o.templateId) return false
        return act == o.act
    }

    override fun hashCode(): Int {
        var result = functionType.toInt()
        result = 31 * result + templateId.hashCode()
        result = 31 * result + act
        return result
    }

    companion object {
        @Suppress("NOTHING_TO_INLINE")
        inline fun reportDisplay(functionType: Byte, textId: String) {
            // The textId argument becomes templateId, with action 1 for a display here and action
            // 2 for a click below.
            GridTextDetail(functionType, textId, 1).reportAsync()
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun reportClick(functionType: Byte, textId: String) {
            GridTextDetail(functionType, textId, 2).reportAsync()
        }
    }
}
