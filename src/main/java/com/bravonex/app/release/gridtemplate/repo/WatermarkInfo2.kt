package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

/** The template's watermark setting. */
data class WatermarkInfo2(
    @SerializedName("enable") val enable: Int = 0
)
