/*
 * Gson model of a saved background setting: color string, gradient, package and item IDs, and an
 * optional custom image path.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

data class BackgroundHistory(
	@SerializedName("enableCustomBackground")
	val enableCustomBackground: Int = 0,
	@SerializedName("type")
	val type: Int = 0,
	@SerializedName("gradientType")
	val gradientType: Int = 0,
	@SerializedName("colorString")
	val colorString: String = "",
	@SerializedName("packageId")
	val packageId : Long = 0,
	@SerializedName("itemID")
	val itemID : Long = 0,
	@SerializedName("customImagePath")
	var customImagePath: String? = "",
	@Transient
	var validData : Boolean = false,
	@Transient
	var color : Int = 0
)
