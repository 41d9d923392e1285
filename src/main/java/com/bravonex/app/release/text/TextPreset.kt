package com.bravonex.app.release.text

import android.graphics.Color

/**
 * The starting look of a new text item: its colour and its size in sp.
 */
sealed class TextPreset(val textColor: Int, val textSizeSp: Float) {
    /** White text at the editor's usual size. */
    object Default : TextPreset(Color.WHITE, 32f) {
        fun defaultPreset(): TextPreset = this
    }
}
