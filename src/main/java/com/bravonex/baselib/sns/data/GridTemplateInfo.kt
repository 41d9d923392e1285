package com.bravonex.baselib.sns.data

import com.google.gson.annotations.SerializedName

/**
 * A grid template as the server lists it: its grid size, layout, type (TemplateType value),
 * resource id, aspect ratio (AspectRatioType value) and the hide flags (1 = hidden).
 */
data class GridTemplateInfo(
    @SerializedName("maxRows") val maxRows: Int = 0,
    @SerializedName("maxColumns") val maxColumns: Int = 0,
    @SerializedName("isCustom") val isCustom: Boolean = false,
    @SerializedName("layoutId") val layoutId: String = "",
    @SerializedName("templateType") val templateType: Int = 0,
    @SerializedName("resourceId") val resourceId: Int = 0,
    @SerializedName("aspectRatio") val aspectRatio: Int? = null,
    @SerializedName("hideOne") val hideOne: Int = 0,
    @SerializedName("hideTwo") val hideTwo: Int = 0,
    @SerializedName("hideThree") val hideThree: Int = 0
)
