package com.bravonex.imagelib.filter

import com.bravonex.baselib.resources.ResourceCallback
import com.bravonex.baselib.resources.ResourceRequest
import com.bravonex.baselib.util.getListUrl
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import com.bravonex.imagelib.resources.filter.FilterResourceManager

/** The filter groups the editors offer: the downloaded packs and the store's other packs. */
class FilterGroupProvider {
    /** The downloaded filter packs, in download order, then the store's other packs from the kept store list. */
    fun getFilterGroups(): ArrayList<FilterGroupInfo> {
        val groups = ArrayList(FilterResourceManager.getInstance().downloadedList)
        FilterResourceManager.getInstance().storeList?.forEach { if (!groups.contains(it)) groups.add(it) }
        return groups
    }

    /**
     * Asks the app server for the store's filter packs (GET v1/filter, page 0, size 20) off the
     * main thread; the answer becomes the store list and the callback gets getFilterGroups on the
     * main thread.
     */
    fun loadFilterGroups(callback: ResourceCallback<ArrayList<FilterGroupInfo>>) {
        ResourceRequest(Array<FilterGroupInfo>::class.java).setCallback(object : ResourceCallback<Array<FilterGroupInfo>> {
            override fun onSuccess(data: Array<FilterGroupInfo>) {
                FilterResourceManager.getInstance().saveStoreList(data.asList())
                callback.onSuccess(getFilterGroups())
            }

            override fun onFailure(code: Int, e: Exception?) {
                callback.onFailure(code, e)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }).setResourceType("filter").request(getListUrl("v1/filter?page=0&size=20"), 0)
    }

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
