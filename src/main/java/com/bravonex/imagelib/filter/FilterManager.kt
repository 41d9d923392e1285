package com.bravonex.imagelib.filter

import com.bravonex.imagelib.adjust.config.FilterConfig
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The editor's filter choice. The group picked for the whole edit (with its chosen filter) is kept
 * process-wide, so the save reports can tell which filter a save used.
 */
class FilterManager {
    /** The chosen group; its chosen filter is read through getFilterInfo. */
    @Volatile
    var filterGroupInfo: FilterGroupInfo? = null

    /** The adjustment values applied with the filter, or null for none. */
    @Volatile
    var filterConfig: FilterConfig? = null

    /** Strength of the filter in percent (100 = full filter, 0 = the original picture). */
    @Volatile
    var intensity: Int = 100

    private val values = ConcurrentHashMap<FilterId.FilterKind, Any>()

    /** The filter picked in the chosen group, or null. */
    fun getFilterInfo(): IFilterInfo? = filterGroupInfo?.selFilterInfo

    /** True when a filter other than "original" or any adjustment is chosen. */
    fun hasFilter(): Boolean {
        val info = getFilterInfo()
        return (info != null && info.type != 0) || filterConfig != null
    }

    /** A filter parameter (for example a glitch offset), or null when it was never set. */
    fun getValue(kind: FilterId.FilterKind): Any? = values[kind]

    fun setValue(kind: FilterId.FilterKind, value: Any?) {
        if (value == null) values.remove(kind) else values[kind] = value
    }

    /** Back to no filter. */
    fun reset() {
        filterGroupInfo = null
        filterConfig = null
        intensity = 100
        values.clear()
    }

    companion object {
        /** The filter state of the current edit, shared by the editor's screens. */
        @JvmField
        val INSTANCE = FilterManager()

        /** The filter group picked for the whole edit, or null when none is. */
        var selectedGroupInfo: FilterGroupInfo?
            get() = INSTANCE.filterGroupInfo
            set(value) {
                INSTANCE.filterGroupInfo = value
            }
    }
}
