package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

/** The template's frame: background, border, label and aspect ratio (AspectRatioType value). */
data class TemplateFrame(
    @SerializedName("background") val background: BackgroundHistory? = null,
    @SerializedName("borderType") val borderType: Int = 0,
    @SerializedName("labelKey") val labelKey: String? = null,
    @SerializedName("aspectRatio") val aspectRatio: Int = 0
)
