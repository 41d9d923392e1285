/*
 * Holds one sticker's placement as read or written by Gson; each SerializedName pins the JSON key,
 * so renaming a property keeps its key.
 */
package com.bravonex.baselib.grid

import com.google.gson.annotations.SerializedName

data class IOSSticker(
	@SerializedName("viewIndex")
	val viewIndex: Int,
	@SerializedName("center")
	val center: String,
	@SerializedName("scale")
	val scale: Float,
	@SerializedName("angle")
	val angle: Float,
	@SerializedName("alpha")
	val alpha: Float,
	@SerializedName("stickerPath")
	val stickerPath: String?,
	@SerializedName("isFlip")
	val isFlip: Int,
	@SerializedName("identifier")
	private val identifier: String,
)
