package com.bravonex.app.common.ui

import android.content.Context

/**
 * Screen measures for sizes given in dp.
 */
object DIMENSION {
    /** Pixels per dp of the screen (e.g. 3.0 on a 480 dpi screen). */
    @JvmStatic
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}
