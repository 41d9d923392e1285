package com.bravonex.app.grids

/** Kinds of grid layout items: built-in grids, premium shape packs and downloaded custom layouts. */
enum class GridType(val value: Int) {
    BASIC(0),
    PACK_SHAPE(1),
    PACK_CUSTOM_SHAPE(2);
}

/** The more-layouts page's name for the same kinds. */
typealias GridItemType = GridType
