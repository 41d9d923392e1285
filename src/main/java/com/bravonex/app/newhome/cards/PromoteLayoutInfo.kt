/*
 * Holds one promoted tile: its label, target grid and preview drawable.
 */
package com.bravonex.app.newhome.cards

import com.bravonex.app.grids.GridItemInfo

data class PromoteLayoutInfo(
    val name: String = "",
    val gridItemInfo: GridItemInfo? = null,
    val previewResourceId: Int = 0)
