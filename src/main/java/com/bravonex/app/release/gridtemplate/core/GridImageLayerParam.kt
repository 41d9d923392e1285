/*
 * Holds mutable per-layer image transform state: flips, scale, rotation angle and an optional
 * center position pair.
 */
package com.bravonex.app.release.gridtemplate.core

data class GridImageLayerParam(
	var hFlipped:Boolean = false,
	var vFlipped:Boolean = false,
	var scale:Float = 1f,
	var angle:Float = 0f,
	var centerPositionByPercent: Pair<Float, Float>? = null
) {
}
