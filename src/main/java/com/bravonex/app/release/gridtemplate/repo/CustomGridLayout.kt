/*
 * Gson model of a custom grid layout: a path, a size list and a list of per-cell layout entries.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

data class CustomGridLayout(
	@SerializedName("path")
	var path: String? = null,
	@SerializedName("size")
	var size: ArrayList<Int>? = null,
	@SerializedName("custom_layout")
	var customLayout: ArrayList<CustomLayoutInfo>? = null
)
