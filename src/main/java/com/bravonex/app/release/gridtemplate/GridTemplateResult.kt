package com.bravonex.app.release.gridtemplate

import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter

sealed class GridTemplateResult {
	object Idle: GridTemplateResult()
	object Loading: GridTemplateResult()
	/**
	 * exception is hidden from callers but still counts in equals and toString.
	 */
	data class FAIL(val errorCode:Int,private val exception: Throwable?): GridTemplateResult()
	data class SUCCESS(val gridTemplateDecoder: GridTemplateConverter): GridTemplateResult()
}
