/*
 * Applies a given Typeface to spanned text for both drawing and measuring, so measured widths
 * match what is drawn. The base TypefaceSpan gets a null family and its own styling is bypassed.
 */
package com.bravonex.app.release

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val typeface: Typeface?) :
    TypefaceSpan(null as String?) {
    override fun updateDrawState(ds: TextPaint) {
        applyStyle(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint, typeface)
    }

    private fun applyStyle(paint: Paint, tf: Typeface?) {
        // Style bits the old typeface had but the new one lacks are faked
        val oldStyle = paint.typeface?.style ?: 0
        // Example: old style 3 (bold and italic) with new style 1 (bold) gives 3 and not 1 = 2, so
        // only the skew is set. A null tf throws here.
        val i = oldStyle and tf!!.style.inv()
        if (i and 1 != 0) {
            paint.isFakeBoldText = true
        }
        if (i and 2 != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}
