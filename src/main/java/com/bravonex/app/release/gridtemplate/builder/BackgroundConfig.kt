package com.bravonex.app.release.gridtemplate.builder

/**
 * The background a grid template gives the canvas: its border style id, colour, pattern group and
 * pattern (bgPatternIndex0 / bgPatternIndex1) and custom image path (empty for none).
 */
data class BackgroundConfig(
    val borderId: Int,
    val bgColor: Int,
    val bgPatternIndex0: Int,
    val bgPatternIndex1: Int,
    val bgPath: String
)
