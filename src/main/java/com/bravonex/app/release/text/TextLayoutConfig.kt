package com.bravonex.app.release.text

/**
 * How a new text is laid out on the canvas: 0 keeps its lines as typed (no automatic wrap).
 */
object TextLayoutConfig {
    const val MODE_AS_TYPED = 0

    @JvmStatic
    fun getDefaultMode(): Int = MODE_AS_TYPED
}
