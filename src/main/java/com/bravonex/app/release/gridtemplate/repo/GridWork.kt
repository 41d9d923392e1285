/*
 * Holds the Gson-mapped settings from a template's work file: global filter, enhancement and
 * effect values, plus the flags that decide the template type.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName
import com.bravonex.baselib.grid.TemplateType

data class GridWork(
        //是否是拼图模板
        @SerializedName("isGridTemplate") private val isGridTemplate: Int = 0,
        @SerializedName("ratio") private val ratio: Int = 0,
        @SerializedName("enableBlur") private val enableBlur: Int = 0,
        @SerializedName("isSequentialPlayback") private val isSequentialPlayback: Float = 0f,
        //是否开启滤镜
        @SerializedName("hasGlobalFilter") val hasGlobalFilter: Int = 0,
        //滤镜的名字
        @SerializedName("filterName") val filterName: String? = null,
        //滤镜强度
        @SerializedName("filterMix") val filterMix: Float = 0.toFloat(),
        @SerializedName("globalEnhanceValueDic") val globalEnhanceValueDic: EnhanceValueDic? = null,
        @SerializedName("globalFXValueDic") private val globalFXValueDic: FxValueDic?= null,
        @SerializedName("templateType") private val _templateType: Int? = null
) {

    /**
     * An explicit templateType wins. Otherwise isGridTemplate 1 maps to the grid type and any
     * other value, including the default 0, maps to scrapbook; e.g. {"isGridTemplate":1} gives
     * TEMPLATE_TYPE_GRID.value.
     */
    val templateType: Int
        get() = _templateType ?: if (isGridTemplate == 1) TemplateType.TEMPLATE_TYPE_GRID.value else TemplateType.TEMPLATE_TYPE_SCRAPBOOK.value

}
