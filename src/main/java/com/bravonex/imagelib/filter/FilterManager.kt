package com.bravonex.imagelib.filter

import com.bravonex.imagelib.adjust.config.FilterConfig
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import jp.co.cyberagent.android.gpuimage.GPUImageColorComboFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.modify.PgGPUImageBrightnessCurveFilter

/**
 * The editor's filter choice. The group picked for the whole edit (with its chosen filter) is kept
 * process-wide, so the save reports can tell which filter a save used.
 */
class FilterManager() {
    /** A manager of one screen's own filter (BotEditActivity keeps one beside the edit's INSTANCE). */
    constructor(@Suppress("UNUSED_PARAMETER") context: Context) : this()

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

    // --- the screen API BotEditActivity calls ---
    /** True when the manager edits adjustments only (brightness, contrast, saturation). */
    @Volatile
    var isAdjustMode: Boolean = false

    /** True when the chosen filter's glitch parameters (set with setParam) are to be used. */
    @Volatile
    var isGlitchEnabled: Boolean = false

    /** The filter last built and shown, whose children the sliders change in place. */
    @Volatile
    var filter: GPUImageFilter? = null

    /** Sets the adjustments of the picture at index (this manager holds one picture's). */
    fun setFilterConfig(config: FilterConfig?, @Suppress("UNUSED_PARAMETER") index: Int) {
        filterConfig = config
    }

    /** Picks the filter within the chosen group. */
    fun setFilterInfo(info: IFilterInfo?) {
        filterGroupInfo?.selFilterInfo = info
    }

    fun setParam(kind: FilterId.FilterKind, value: Float) {
        setValue(kind, value)
    }

    /** Brightness curve value (-1..1, 0 = unchanged) for a stored brightness of 50..250 (150 = unchanged). */
    fun getBrightnessValue(value: Int): Float = (value - 150) / 100f

    /** Contrast factor (0.5..1.5, 1 = unchanged) for a stored contrast of 50..150 (100 = unchanged). */
    fun getContrastValue(value: Int): Float = value / 100f

    /** Saturation factor (0..2, 1 = unchanged) for a stored saturation of 0..200 (100 = unchanged). */
    fun getSaturationValue(value: Int): Float = value / 100f

    /**
     * A new filter for the adjustments in config: a brightness curve, then contrast and saturation.
     * The renderer gives it its output size when it draws (width and height are the picture's or
     * the screen's).
     */
    fun createFilter(
        @Suppress("UNUSED_PARAMETER") index: Int,
        @Suppress("UNUSED_PARAMETER") width: Int,
        @Suppress("UNUSED_PARAMETER") height: Int,
        config: FilterConfig?,
        @Suppress("UNUSED_PARAMETER") forVideo: Boolean
    ): GPUImageFilter {
        val brightness = PgGPUImageBrightnessCurveFilter()
        val colorCombo = GPUImageColorComboFilter()
        if (config != null) {
            brightness.setBrightness(getBrightnessValue(config.first.toInt()))
            colorCombo.setContrast(getContrastValue(config.second.toInt()))
            colorCombo.setSaturation(getSaturationValue(config.third.toInt()))
        }
        return GPUImageFilterGroup(listOf<GPUImageFilter>(brightness, colorCombo))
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

        // --- statics the grid template applier calls ---
        /** Makes the group (with its chosen filter) the filter of the whole edit. */
        @JvmStatic
        fun applyFilterGroup(group: FilterGroupInfo?) {
            INSTANCE.filterGroupInfo = group
        }

        /** Makes the adjustments (brightness, contrast, saturation, hue, sharpness) those of the whole edit. */
        @JvmStatic
        fun applyFilterGroup(config: FilterConfig?) {
            INSTANCE.filterConfig = config
        }

        /** Sets a parameter of the chosen filter (for example a glitch offset). */
        @JvmStatic
        fun setFilterParam(kind: FilterId.FilterKind, value: Float) {
            INSTANCE.setValue(kind, value)
        }

        /** The filter's strength in percent: how much of the filtered picture is blended over the original. */
        @JvmStatic
        fun setAlphaBlend(alpha: Int) {
            INSTANCE.intensity = alpha
            INSTANCE.setValue(FilterId.FilterKind.ALPHA_BLEND, alpha)
        }
    }
}
