/*
 * Holds a colour, a two-Int range and a validity flag.
 */
package com.bravonex.baselib.grid

data class TextSelectionColor(
    val color: Int,
    val range: Pair<Int, Int>,
    private var validData: Boolean,
)
