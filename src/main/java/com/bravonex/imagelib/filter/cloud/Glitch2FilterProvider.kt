/*
 * Builds a one-filter list holding a glitch filter whose fragment shader source is read from an
 * asset file, then set with direction and color mode from the cloud filter's options. Any
 * exception while opening or reading the asset, or while parsing the options, is printed and the
 * list comes back empty.
 */
package com.bravonex.imagelib.filter.cloud

import android.content.Context

import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo
import com.bravonex.imagelib.filter.provider.FilterParams
import com.bravonex.imagelib.filter.provider.FilterProvider

import java.io.InputStream

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGlitch2Filter

class Glitch2FilterProvider(private val context: Context, private val mCfi: CloudFilterInfo) : FilterProvider() {
    override fun createFilters(params: FilterParams): List<GPUImageFilter> {
        val filters: MutableList<GPUImageFilter> = ArrayList()
        var shader: String? = null
        var input: InputStream? = null
        try {
            input = context.assets.open("glsl/glitch2_fragment_shader.glsl")
            val buffer = input.readBytes()
            if (buffer != null) shader = String(buffer)

            val optionsBundle = mCfi.optionsParams
            // Options are kept as strings and parsed here. A missing key falls back to "1". A
            // non-numeric value throws NumberFormatException, which the catch turns into an empty
            // result.
            val direction = optionsBundle.getString("direction", "1").toInt()
            val colorMode = optionsBundle.getString("color_mode", "1").toInt()
            val filter = GPUImageGlitch2Filter(shader!!)
            filter.setDirection(direction)
            filter.colorMode = colorMode
            filters.add(filter)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike. It is skipped when open threw, since input is
            // still null then.
            input?.close()
        }
        return filters
    }
}
