/*
 * Gson model naming one effect by numeric ID and class name, plus a transient validity flag.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

data class FxValueDic (
	@SerializedName("fx_id")
	val fx_id:Int = 0,
	@SerializedName("fx_classname")
	val fx_classname:String = "",
	@Transient
	var validData : Boolean = false
)
