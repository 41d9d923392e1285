/*
 * Converts dp to pixels with the display density, dropping the fraction: 10 dp at density 2.75
 * gives 27.5, returned as 27.
 */
package com.bravonex.cloudlib.common

import android.content.res.Resources
import android.util.TypedValue

object UIUtils {
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }
}
