package com.bravonex.app.release.palette

/**
 * The palette of the colour panel, shared by every panel of the process.
 */
class ColorPaletteManager private constructor() {
    private val colors: MutableList<Int> = ArrayList()

    fun getColors(): MutableList<Int> = colors

    companion object {
        private val sharedInstance by lazy { ColorPaletteManager() }

        @JvmStatic
        fun getInstance(): ColorPaletteManager = sharedInstance
    }
}
