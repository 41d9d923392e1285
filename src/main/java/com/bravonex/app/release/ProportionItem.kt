package com.bravonex.app.release

import com.bravonex.app.R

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
    var titleRes: Int = ratioTitle(id)

    /** The template cards' names for the two sides. */
    val width: Float get() = ratioWidth
    val height: Float get() = ratioHeight
}

/** The strip title of each ratio type of ratio/RatioRegistry.kt. */
private fun ratioTitle(id: Int): Int = when (id) {
    1 -> R.string.ratio_free
    2 -> R.string.ratio_original
    3 -> R.string.ratio_1_1
    4 -> R.string.ratio_4_5
    5 -> R.string.ratio_9_16
    6 -> R.string.ratio_3_4
    7 -> R.string.ratio_16_9
    8 -> R.string.ratio_4_3
    9 -> R.string.ratio_facebook_cover
    10 -> R.string.ratio_191_1
    11 -> R.string.ratio_5_7
    12 -> R.string.ratio_7_5
    13 -> R.string.ratio_5_4
    14 -> R.string.ratio_3_5
    15 -> R.string.ratio_5_3
    16 -> R.string.ratio_2_3
    17 -> R.string.ratio_3_2
    18 -> R.string.ratio_twitter_cover
    19 -> R.string.ratio_1_191
    20 -> R.string.ratio_custom
    else -> R.string.ratio_original
}
