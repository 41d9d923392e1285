package com.bravonex.imagelib.filter

import com.bravonex.imagelib.filter.filterinfo.IFilterInfo
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import com.bravonex.imagelib.resources.filter.FilterResourceManager

/** The filter groups on the device, as the editors offer them. */
class FilterGroupProvider {
    /** The downloaded filter packs, in download order. */
    fun getFilterGroups(): ArrayList<FilterGroupInfo> =
        ArrayList(FilterResourceManager.getInstance().downloadedList)

    companion object {
        /** Group id of the silhouette filters. */
        const val SILHOUETTE_GROUP = 24
        /** Group id of the sky filters. */
        const val SKY_GROUP = 23

        @JvmStatic
        fun getSilhouetteFilters(): List<IFilterInfo> = filtersOfGroup(SILHOUETTE_GROUP)

        @JvmStatic
        fun getSkyFilters(): List<IFilterInfo> = filtersOfGroup(SKY_GROUP)

        /** The filters the downloaded packs hold for this group id. */
        private fun filtersOfGroup(groupId: Int): List<IFilterInfo> =
            FilterResourceManager.getInstance().downloadedList
                .filter { it.id == groupId.toString() }
                .flatMap { it.filterInfoList ?: emptyList() }
    }
}
