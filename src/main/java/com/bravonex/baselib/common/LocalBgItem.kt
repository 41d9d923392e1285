/*
 * Holds a background choice's package and item ids, its thumbnail and pattern drawables, and an
 * optional border that can be reassigned.
 */
package com.bravonex.baselib.common

import androidx.annotation.DrawableRes

data class LocalBgItem(
    val packageId: Int,
    val itemId: Int,
    @DrawableRes val thumbId: Int,
    @DrawableRes val patternResId: Int,
    var border: BgBorder? = null
)
