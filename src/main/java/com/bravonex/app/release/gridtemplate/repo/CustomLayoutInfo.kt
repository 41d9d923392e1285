/*
 * Gson model of one cell in a custom layout: length, angle, center coordinates, mask type and
 * mask, scale and name.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

data class CustomLayoutInfo(
	@SerializedName("length")
	var length: Float? = 0f,
	@SerializedName("angle")
	var angle: Float? = 0f,
	@SerializedName("center")
	var center: ArrayList<Float>? = null,
	@SerializedName("mask_type")
	var mask_type: Int? = 0,
	@SerializedName("mask")
	var mask: String? = null,
	@SerializedName("scale")
	var scale: Float? = 0f,
	@SerializedName("name")
	var name: String? = null
) {
	/**
	 * Declared outside the constructor, so tag is left out of equals, hashCode, toString and copy.
	 */
	var tag: String = ""
}
