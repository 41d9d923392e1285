/*
 * Holds a border's item id and its top, middle and bottom drawables.
 */
package com.bravonex.baselib.common

import androidx.annotation.DrawableRes

data class BgBorder(
    val itemId: Int,
    @DrawableRes val top: Int,
    @DrawableRes val middle: Int,
    @DrawableRes val bottom: Int
)
