package com.bravonex.baselib.analytics.grid

/**
 * Screen display/click event of the lite pages (e.g. screen 33 = the profile login prompt).
 * name: grid_plus_lite_screen
 */
class GridPlusLiteScreenEvent(
    private val screen: Int,
    private val source: Int,
    private val act: Int
) : GridEvent() {
    override fun getEventName(): String = "grid_plus_lite_screen"

    override fun toString(): String = "screen=$screen&source=$source&act=$act"
}
