/*
 * Builds a one-filter list holding a glitch filter whose fragment shader comes from an asset file,
 * and sets its color mode from the cloud filter's options. Any exception while reading the asset
 * or parsing the option is printed, and the list comes back empty.
 */
package com.bravonex.imagelib.filter.cloud

import android.content.Context

import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo
import com.bravonex.imagelib.filter.provider.FilterParams
import com.bravonex.imagelib.filter.provider.FilterProvider

import java.io.InputStream

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGlitch3Filter

class Glitch3FilterProvider(private val context: Context, private val mCfi: CloudFilterInfo) : FilterProvider() {
    override fun createFilters(params: FilterParams): List<GPUImageFilter> {
        val filters: MutableList<GPUImageFilter> = ArrayList()
        var shader: String? = null
        var input: InputStream? = null
        try {
            input = context.assets.open("glsl/glitch3_fragment_shader.glsl")
            val buffer = input.readBytes()
            if (buffer != null) shader = String(buffer)

            val optionsBundle = mCfi.optionsParams
            // The option is stored as a string. It defaults to "1" when absent, and non-numeric
            // text throws into the catch below.
            val colorMode = optionsBundle.getString("color_mode", "1").toInt()
            val filter = GPUImageGlitch3Filter(shader!!)
            filter.colorMode = colorMode
            filters.add(filter)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes the asset stream on every path where open succeeded.
            input?.close()
        }
        return filters
    }
}
