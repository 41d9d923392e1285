/*
 * Builds a one-filter list from two string options with no shader asset. The direction and color
 * mode options are parsed to Ints and passed straight to the filter's constructor.
 */
package com.bravonex.imagelib.filter.cloud

import android.content.Context

import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo
import com.bravonex.imagelib.filter.provider.FilterParams
import com.bravonex.imagelib.filter.provider.FilterProvider

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGlitchFilter

class GlitchFilterProvider(private val mContext: Context, private val mCfi: CloudFilterInfo) : FilterProvider() {
    override fun createFilters(params: FilterParams): List<GPUImageFilter> {
        val filters: MutableList<GPUImageFilter> = ArrayList()
        val optionsBundle = mCfi.optionsParams
        // Both options default to "1" when absent. With no try block here, a non-numeric value
        // throws NumberFormatException out to the caller.
        val direction = optionsBundle.getString("direction", "1").toInt()
        val colorMode = optionsBundle.getString("color_mode", "1").toInt()
        val filter = GPUImageGlitchFilter(direction, colorMode)
        filters.add(filter)
        return filters
    }
}
