/*
 * Builds a one-filter sky-blend list. An optional texture, named in the options and passed through
 * resolvePath, is loaded at the size carried in params. Temperature and gamma options tune the
 * blend, and the intensity given to the constructor is passed on to the filter.
 */
package com.bravonex.imagelib.filter.cloud

import android.graphics.Bitmap
import android.text.TextUtils

import com.bravonex.imagelib.filter.filterinfo.CloudFilterInfo
import com.bravonex.imagelib.filter.provider.FilterParams
import com.bravonex.imagelib.filter.provider.FilterProvider
import com.bravonex.imagelib.util.BitmapUtils

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSkyBlendFilter

class SkyBlendFilterProvider(private val mCfi: CloudFilterInfo, private var mIntensity: Float) : FilterProvider() {
    override fun createFilters(params: FilterParams): List<GPUImageFilter> {
        val filters: MutableList<GPUImageFilter> = ArrayList()
        // params must hold the width at index 0 and the height at index 1 as Ints, or these casts
        // throw.
        val width = params.get(0) as Int
        val height = params.get(1) as Int
        val optionsBundle = mCfi.optionsParams
        var textureFile = optionsBundle.getString("texture")
        var texture: Bitmap? = null
        if (!TextUtils.isEmpty(textureFile)) {
            textureFile = mCfi.resolvePath(textureFile)
            texture = BitmapUtils.loadBitmap(textureFile, width, height)
        }
        val temperature = optionsBundle.getString("temperature")
        val gamma = optionsBundle.getString("gamma")
        // A missing temperature gives 5000 and a missing gamma gives 1.0. Present values must
        // parse as floats or toFloat throws.
        val skyTemperature = if (temperature != null) temperature.toFloat() else 5000.0f
        val skyGamma = if (gamma != null) gamma.toFloat() else 1.0f

        val filter = GPUImageSkyBlendFilter(1.0f, skyTemperature, skyGamma, mIntensity)
        // The texture is still null when the "texture" option is absent or empty.
        filter.setBitmap(texture)
        filters.add(filter)
        return filters
    }
}
