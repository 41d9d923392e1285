package com.bravonex.app.release

/**
 * An aspect-ratio entry: its type id, icon, title and the two sides of the ratio (-1 for the
 * original and custom ratios).
 */
class ProportionItem(
    @JvmField val id: Int,
    @JvmField val iconRes: Int,
    @JvmField val ratioWidth: Float,
    @JvmField val ratioHeight: Float
) {
    @JvmField
    var titleRes: Int = 0

    /** The template cards' names for the two sides. */
    val width: Float get() = ratioWidth
    val height: Float get() = ratioHeight
}
