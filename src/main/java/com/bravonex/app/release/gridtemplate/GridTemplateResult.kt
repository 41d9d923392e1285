/*
 * Models the grid template loading states: idle, loading, failure with an error code and optional
 * cause, or success holding the converter.
 */
package com.bravonex.app.release.gridtemplate

import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter

sealed class GridTemplateResult {
	object Idle: GridTemplateResult()
	object Loading: GridTemplateResult()
	data class Failure(val errorCode:Int,private val exception: Throwable?): GridTemplateResult()
	data class Success(val gridTemplateDecoder: GridTemplateConverter): GridTemplateResult()
}
