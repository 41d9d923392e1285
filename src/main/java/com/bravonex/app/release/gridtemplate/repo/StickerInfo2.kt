package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

/** One sticker of a template; its picture is stickerImage/<imageName> in the template folder. */
data class StickerInfo2(
    @SerializedName("centerX") val centerX: Float = 0f,
    @SerializedName("centerY") val centerY: Float = 0f,
    @SerializedName("width") val width: Float = 0f,
    @SerializedName("height") val height: Float = 0f,
    @SerializedName("rotation") val rotation: Float = 0f,
    @SerializedName("imageName") val imageName: String = "",
    @SerializedName("flipped") val flipped: Int = 0
)
