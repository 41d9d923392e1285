package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.resources.BaseResourcesInfo

/**
 * Grid-family shortcuts for material events.
 */
object GridLogger {
    private const val ACT_USE = 21
    private const val SOURCE_SEARCH = 99

    /** A material was picked for use from the search screen. */
    @JvmStatic
    fun logResourceSelected(info: BaseResourcesInfo?) {
        info ?: return
        Metrics(info.materialType, ACT_USE, SOURCE_SEARCH, info.id, 0, info.materialType, "search").reportAsync()
    }
}
