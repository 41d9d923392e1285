/*
 * Closed set of grid background kinds, each pairing a type id with a category index from
 * GridResources; the colour and custom-image kinds use -1 as type id.
 */
package com.bravonex.baselib.grid

sealed class LocalBackground(private val typeId: Int, val index: Int) {

    data class LOCALBG_WALLPAPER(val childIndex: Int) : LocalBackground(GridResources.idGroupOne, GridResources.categoryTwo)

    data class LOCALBG_DOT(val childIndex: Int) : LocalBackground(GridResources.idGroupTwo, GridResources.categoryThree)

    data class LOCALBG_COLOR(val color: Int) : LocalBackground(-1, GridResources.categoryOne)

    data class LOCALBG_CUSTOM_IMAGE(val path: String) : LocalBackground(-1, GridResources.categoryFour)

}
