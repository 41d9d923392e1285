package com.bravonex.app.release.model

import com.bravonex.app.grids.GridItemInfo
import com.bravonex.app.grids.GridType

/** A row of the layout lists: a section header, or a layout (built-in grid or downloadable one). */
sealed class LayoutItem {

    class HeaderItem(val title: String) : LayoutItem() {
        val viewType: ViewType = ViewType.HeaderViewType
    }

    /**
     * A layout: a built-in grid (gridInfo) or a downloadable custom layout (materialInfo), with its
     * download state while its archive loads.
     */
    class ImageItem(
        var gridInfo: GridItemInfo? = null,
        var materialInfo: MaterialLayoutInfo? = null,
        var type: Int = if (materialInfo != null) GridType.PACK_CUSTOM_SHAPE.value else GridType.BASIC.value
    ) : LayoutItem() {
        var viewType: ViewType = ViewType.ImageViewType
        /** ViewType.NewState marks a layout that is new in the list. */
        var state: ViewType? = null
        var isDownloading: Boolean = false
        var progress: Int = 0

        /** The more-layouts page's names for the same fields. */
        val gridItemInfo: GridItemInfo? get() = gridInfo
        val materialLayoutInfo: MaterialLayoutInfo? get() = materialInfo
        var isLoading: Boolean
            get() = isDownloading
            set(value) {
                isDownloading = value
            }
    }
}
