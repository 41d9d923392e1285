/*
 * Turns the currently held GridTemplate into the values an editor needs: template type, canvas,
 * global and per-layer filter picks, enhancement settings, layer transforms, background, border,
 * label, text items, aspect-ratio code and stickers. The mutable template property is the only
 * shared state, so a caller assigns it first and then calls the getters, each of which reads it
 * again on every call. The two filter getters also set selFilterInfo on the template's own filter
 * group objects as a side effect. Numeric settings are rescaled through the companion's mapRange,
 * which maps linearly between ranges and clamps the result.
 */
package com.bravonex.app.release.gridtemplate.core

import android.graphics.Color
import android.text.TextUtils
import com.google.gson.Gson
import com.bravonex.app.release.gridtemplate.repo.CustomGridLayout
import com.bravonex.app.release.gridtemplate.repo.GridTemplate
import com.bravonex.app.release.gridtemplate.repo.GridTemplateRepository
import com.bravonex.baselib.common.BgBorder
import com.bravonex.baselib.common.LocalBgCatalog
import com.bravonex.baselib.grid.AspectRatioType
import com.bravonex.baselib.grid.GridResources
import com.bravonex.baselib.grid.IOSSticker
import com.bravonex.baselib.grid.LocalBackground
import com.bravonex.baselib.grid.TemplateType
import com.bravonex.cloudlib.template.TemplateItemInfo
import com.bravonex.imagelib.enhance.EnhanceFilter.FilterConfig
import com.bravonex.imagelib.filter.FilterManager
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * Works on one template at a time, starting from GridTemplateRepository.emptyTemplate until a
 * caller assigns another.
 */
class GridTemplateConverter(private val filterManager: FilterManager? = null) {
    var template: GridTemplate = GridTemplateRepository.emptyTemplate
        set(value) {
            field = value
        }

    fun getTemplateType(): TemplateType {
        // Type codes 1, 2 and 3 pick grid, scrapbook and custom layout; any other code, or a
        // missing gridWork, falls back to scrapbook.
        return when (template.gridWork?.templateType) {
            1 -> TemplateType.TEMPLATE_TYPE_GRID
            2 -> TemplateType.TEMPLATE_TYPE_SCRAPBOOK
            3 -> TemplateType.TEMPLATE_TYPE_CUSTOM_LAYOUT
            else -> TemplateType.TEMPLATE_TYPE_SCRAPBOOK
        }
    }

    fun getCanvas(): CustomGridLayout {
        return template.canvas
    }

    /**
     * Returns the global filter group and its mix only when hasGlobalFilter is 1; the lowercased
     * filter name is looked up in resourceStyles to get a (filter id, group id) pair, and null
     * comes back when the name is unknown or no group matches.
     */
    fun getFilterGroup(): Pair<FilterGroupInfo, Int>? {
        if (template.gridWork?.hasGlobalFilter == 1) {
            var styleValues: Pair<Int, Int>?
            val filterName = template.gridWork?.filterName
            filterName?.also {
                styleValues = GridResources.resourceStyles.get(filterName.lowercase())
                if (styleValues != null) {
                    var selFilterGroup: FilterGroupInfo? = null
                    template.filterGroups?.forEach {
                        // Group ids are strings, so the numeric group id is compared as text, e.g.
                        // 7 matches the group with id "7"; if several groups match, the last one
                        // wins.
                        if (it.id == styleValues!!.second.toString()) {
                            it.filterInfoList?.forEach { filterInfo ->
                                if (styleValues!!.first == filterInfo.getFilterId()) {
                                    it.selFilterInfo = filterInfo
                                }
                            }
                            // The group is chosen even when none of its filters matched the filter
                            // id, in which case its earlier selFilterInfo is left as it was.
                            selFilterGroup = it
                        }
                    }

                    return if (selFilterGroup != null) {
                        // Mix falls back to 50 when filterMix is null, then is truncated to Int.
                        Pair(selFilterGroup!!, (template.gridWork?.filterMix ?: 50).toInt())
                    } else {
                        null
                    }
                }
            }
        }
        return null
    }

    /**
     * Resolves each layer's filter against the filter groups stored at the same index in
     * layerFilterGroups, with the level scaled to a percentage (0.75 becomes 75); layers with no
     * name, an unknown name or no matching group add nothing, so positions in the result need not
     * match layer indices.
     */
    fun getFilterLevels(): ArrayList<Pair<FilterGroupInfo, Int>> {
        val gson = Gson()
        val ret = arrayListOf<Pair<FilterGroupInfo, Int>>()
         template.layers?.forEachIndexed { index, layer ->
             var styleValues: Pair<Int, Int>?
             layer.filterName?.also {
                 styleValues = GridResources.resourceStyles.get(it.lowercase())
                 if (styleValues != null) {
                     var selFilterGroup: FilterGroupInfo? = null
                     template.layerFilterGroups?.get(index)?.forEach {
                         if (it.id == styleValues!!.second.toString()) {
                             it.filterInfoList?.forEach { filterInfo ->
                                 if (styleValues!!.first == filterInfo.getFilterId()) {
                                     it.selFilterInfo = filterInfo
                                 }
                             }
                             selFilterGroup = it
                         }
                     }

                     if (selFilterGroup != null) {
                        ret.add(
                            Pair(selFilterGroup!!, (layer.filterLevel * 100).toInt())
                        )
                    }
                 }
             }
         }

        return ret
    }

    /**
     * Yields one entry per layer, null where the layer has no enhanceValueDic or all five values
     * are null, so indices stay aligned with the layers.
     */
    fun getAdjustments(): ArrayList<FilterConfig?> {
        val ret = arrayListOf<FilterConfig?>()
        template.layers?.let { list ->
            list.forEach { info ->
                var temValue: FilterConfig? = null
                info?.enhanceValueDic?.also {
                    var hasData = false
                    it.let {
                        if(it.brightness != null ||
                            it.contrast != null ||
                            it.saturation != null ||
                            it.hue != null ||
                            it.sharpness != null ) {
                            hasData = true
                        }
                    }

                    if(hasData) {
                        // Brightness -0.2..0.2 maps onto -150..150: 0.1 gives (0.1+0.2)/0.4 =
                        // 0.75, so -150 + 0.75*300 = 75; values outside are clamped, e.g. 0.5
                        // becomes 150.
                        val brightness =
                            mapRange(
                                -0.2, 0.2,
                                it.brightness ?: 0f, -150, 150
                            ).toInt()
                        // Contrast 0.5..1.7 maps onto -100..100; a missing contrast becomes 1,
                        // giving (0.5/1.2)*200 - 100 ≈ -16.7, truncated to -16.
                        val contrast =
                            mapRange(
                                0.5, 1.7,
                                it.contrast ?: 1f, -100, 100
                            ).toInt()
                        // Saturation 0..2 maps onto -100..100, so 1 gives 0 and 1.5 gives 50.
                        val sAturation =
                            mapRange(
                                0, 2,
                                it.saturation ?: 1f, -100, 100
                            ).toInt()
                        // Hue keeps its value and is only clamped to -180..180.
                        val hue =
                            mapRange(-180, 180,
                                it.hue  ?: 0f, -180, 180).toInt()

                        // Float target range, so sharpness keeps fractions: the default 0.5 gives
                        // 50f.
                        val sharpness = mapRange(
                            0, 1, it.sharpness ?: 0.5f, 0f, 100f
                        )

                        temValue = FilterConfig(
                            brightness = brightness,
                            saturation = sAturation,
                            contrast = contrast,
                            hSL = hue,
                            sharpen = sharpness
                        )
                    }
                }
                ret.add(temValue)
            }
        }
        return ret
    }

    /**
     * Applies the same mappings to gridWork's global dictionary, passing the values positionally;
     * unlike the per-layer version, it builds a config of defaults even when every field is null,
     * and returns null only when gridWork or its dictionary is missing.
     */
    fun getAdjustmentParams(): FilterConfig? {
        template.gridWork?.let {
            it.globalEnhanceValueDic?.also{
                val brightness =
                    mapRange(
                       -0.2, 0.2,
                        it.brightness ?: 0f, -150, 150
                    ).toInt()
                val contrast =
                    mapRange(
                        0.5, 1.7,
                        it.contrast ?: 1f, -100, 100
                    ).toInt()
                val sAturation =
                    mapRange(
                        0, 2,
                        it.saturation ?: 1f, -100, 100
                    ).toInt()
                val hue =
                    mapRange(-180, 180,
                        it.hue  ?: 0f, -180, 180).toInt()

                val sharpness = mapRange(
                    0, 1, it.sharpness ?: 0.5f, 0f, 100f
                )

                return FilterConfig(brightness, contrast, sAturation, hue, sharpness)
            }
        }

        return null
    }

    /**
     * Builds transform params for every layer on each call, then returns the one asked for; an
     * index at or past the layer count, or a template without layers, gives null.
     */
    fun getItemAt(index : Int): GridImageLayerParam? {
        val items = ArrayList<GridImageLayerParam>()
        template.layers?.let { list ->
            list.mapTo(items) {
                GridImageLayerParam().apply {
                    vFlipped = it.verticalFlip == 1
                    hFlipped = it.horizontalFlip == 1
                    scale = it.scale
                    angle = it.angle
                    // Center position is passed on unchanged, still as a fraction of the canvas.
                    centerPositionByPercent = it.centerPosition
                }
            }
        }
        if(index < items.size) {
            return items[index]
        } else {
            return null
        }
    }

    /**
     * A custom image wins when enabled and its path is non-empty, resolved under the template
     * folder; otherwise the background type decides, and unmatched type or package combinations
     * leave the result null.
     */
    fun getMaterial(): LocalBackground? {
        val mTemplate = template
        var localBackground: LocalBackground? = null
        mTemplate.frame?.also {
            it.background?.also {
                if (it.enableCustomBackground == 1) {
                    if (!it.customImagePath.isNullOrEmpty()) {
                        localBackground = LocalBackground.LOCALBG_CUSTOM_IMAGE("${mTemplate.folderPath}/${it.customImagePath}")
                    }
                }

                if (localBackground == null) {
                    when (it.type) {
                        GridResources.typeBasic -> {
                            localBackground = LocalBackground.LOCALBG_COLOR(it.color)
                        }
                        GridResources.typeShape -> {
                            // Within the shape type, the package id selects between wallpaper and
                            // dot backgrounds, both indexed by itemID.
                            when (it.packageId.toInt()) {
                                GridResources.idFirst -> {
                                    localBackground = LocalBackground.LOCALBG_WALLPAPER(it.itemID.toInt())
                                }
                                GridResources.idThird -> {
                                    localBackground = LocalBackground.LOCALBG_DOT(it.itemID.toInt())
                                }
                            }
                        }
                    }
                }
            }
        }

        return localBackground
    }

    fun getFitMode(): BgBorder? {
        // Null when the template has no frame; otherwise the border style comes from the catalog
        // by borderType.
        return template.frame?.let { LocalBgCatalog.getBorderStyle(it.borderType) }
    }

    fun getLabel(): String {
        // Empty string when there is no frame or resourcePaths has no entry for the label key.
        return GridResources.resourcePaths.get(template.frame?.labelKey) ?: ""
    }

    /**
     * Converts each text item into a TemplateItemInfo, reshaping colour, geometry and shadow
     * values into that form's units.
     */
    fun getCloudTemplates(): ArrayList<TemplateItemInfo> {
        val mTemplate = template
        val ret = arrayListOf<TemplateItemInfo>()
        mTemplate.textItems?.forEach {
            val tem = TemplateItemInfo()
            tem.apply {
                styleName = ""
                content = it.getContentString()
                styleIndex = 0
                fontName = it.getFontName()
                fontPath = it.fontPath
                typeface = it.typeface
                val color = it.getColor() ?: Color.WHITE
                // Colour is split so the RGB part and alpha are stored separately.
                textColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
                // A colour with zero alpha is treated as fully opaque, so text never comes out
                // invisible from alpha alone.
                textAlpha = if (Color.alpha(color) == 0) {
                    255
                } else {
                    Color.alpha(color)
                }
                borderColor = it.getBorderColor()

                // Border width is taken relative to the item's scale and mapped into 0..5
                if (it.getScale() > 0f) {
                    // Example: border width 2 at scale 0.5 gives 2/0.5/10 = 0.4, mapped onto 0..5
                    // as 2.0; the scale check keeps a zero scale from dividing, leaving the
                    // default width.
                    borderWidth = mapRange(0f, 1f, it.getBorderWidth() / it.getScale() / 10f, 0f, 5f)
                }

                itemType = 37
                // Angle is stored in radians and converted to degrees, so π/2 becomes 90.
                rotation = ((it.getAngle() * 180) / Math.PI).toFloat()
                // Shifts the alignment code up by one.
                alignment = (it.getAlignment() + 1)

                // Center is turned from a fraction into percent and then clamped to ±150, so 1.8
                // becomes 180 and then 150.
                centerX = (it.getCenterPoint()?.first ?: 0f) * 100f
                centerY = (it.getCenterPoint()?.second ?: 0f) * 100f
                centerX = max(-150f, min(centerX, 150f))
                centerY = max(-150f, min(centerY, 150f))

                // Templates with an empty or null version get text 1.5 times larger: scale 0.4
                // gives 60 instead of 40.
                if (TextUtils.isEmpty(mTemplate.version)) {
                    textSize = it.getScale() * 100 * 1.5f
                } else {
                    textSize =  it.getScale() * 100
                }
                baseScale = it.getScale() * 100

                backgroundColor = (it.textBackgroundColor ?: 0)
                // Any background colour not fully opaque, including the default 0, is replaced by
                // the value 2.
                if (Color.alpha(backgroundColor) != 255) {
                    backgroundColor = 2
                }

                hasShadow = it.hasShadow()
                // Blur is reduced to two fixed radii, 3.5 when present and 0.1 otherwise.
                shadowRadius = if (it.getShadowBlur() > 0) 3.5f else 0.1f
                // Offsets in -5..5 are doubled onto -10..10 and clamped, so an offset of 2 becomes
                // 4.
                shadowDx = mapRange(-5, 5, it.getShadowSize().first, -10f, 10f)
                shadowDy = mapRange(-5, 5, it.getShadowSize().second, -10f, 10f)

                shadowColor = it.getShadowColor()
                // Zero offset in both axes means no visible shadow, so every shadow field is
                // cleared even when hasShadow was true.
                if (shadowDx == 0f && shadowDy == 0f) {
                    hasShadow = false
                    shadowColor = 0
                    shadowRadius = 0f
                }
                colorSelections = it.getColorSelections()
                viewIndex = it.getViewIndex()
            }

            ret.add(tem)

        }
        return ret
    }

    fun getAspectRatioType(): Int {
        val ratio: Int
        val ratioType = template.frame?.aspectRatio

        // Frame ratio values are turned into integer codes; a missing frame or an unmatched value
        // gives 2, the same code as the original ratio.
        when (ratioType) {
            AspectRatioType.TYPE_ORIGINAL.value -> ratio = 2
            AspectRatioType.TYPE_1TO1.value -> ratio = 3
            AspectRatioType.TYPE_4TO5.value -> ratio = 4
            AspectRatioType.TYPE_3TO4.value -> ratio = 6
            AspectRatioType.TYPE_16TO9.value -> ratio = 7
            AspectRatioType.TYPE_4TO3.value -> ratio = 8
            AspectRatioType.TYPE_9TO16.value -> ratio = 5
            AspectRatioType.TYPE_5TO7.value -> ratio = 11
            AspectRatioType.TYPE_7TO5.value -> ratio = 12
            AspectRatioType.TYPE_3TO5.value -> ratio = 14
            AspectRatioType.TYPE_5TO3.value -> ratio = 15
            AspectRatioType.TYPE_2TO3.value -> ratio = 16
            AspectRatioType.TYPE_3TO2.value -> ratio = 17
            else -> ratio = 2
        }
        return ratio
    }

    fun getStickers() : ArrayList<IOSSticker> {
        val inStickers = template.stickers
        val outStickers = ArrayList<IOSSticker>()

        // The list index serves as each sticker's id.
        inStickers?.forEachIndexed { index, it ->
            // The sticker layer's form: centre "{x, y}", size as its scale, degrees, opaque.
            val sticker = IOSSticker(
                index, "{${it.centerX}, ${it.centerY}}", it.width,
                it.rotation, 1f, "${template.folderPath}" + "${"stickerImage"}${File.separator}${it.imageName}",
                it.flipped, it.imageName
                )
            outStickers.add(sticker)
        }

        return outStickers
    }

    companion object {
        /**
         * Converters that let the generic mapRange do its arithmetic on any Number.
         */
        private fun  <T: Number>asDouble(number: T): Double = number.toDouble()
        private fun  <T: Number>asFloat(number: T): Float = number.toFloat()
        private fun  <T: Number>asInt(number: T): Int = number.toInt()
        private fun  <T: Number>asLong(number: T): Long = number.toLong()

        /**
         * Branches on the runtime type of the first argument and casts the second to it, so both
         * must share one boxed type or the cast throws ClassCastException; other Number types
         * throw NumberFormatException.
         */
        private fun <T : Number> minOf(maxValue: T, value: T): T {
            return when (maxValue) {
                is Float -> min(maxValue.toFloat(), value as Float)
                is Int -> min(maxValue.toInt(), value as Int)
                is Long -> min(maxValue.toLong(), value as Long)
                is Double -> min(maxValue.toDouble(), value as Double)
                else -> throw NumberFormatException("unsupport")
            } as T
        }

        /**
         * Same type rules as minOf, taking the larger value instead.
         */
        private fun <T : Number> maxOf(maxValue: T, value: T): T {
            return when (maxValue) {
                is Float -> max(maxValue.toFloat(), value as Float)
                is Int -> max(maxValue.toInt(), value as Int)
                is Long -> max(maxValue.toLong(), value as Long)
                is Double -> max(maxValue.toDouble(), value as Double)
                else -> throw NumberFormatException("unsupport")
            } as T
        }

        // Linearly maps value from [start, end] onto [toStart, toEnd], clamped to the target range
        fun <T : Number, R: Number> mapRange(start: T, end: T, value: T, toStart: R, toEnd: R): R {
            // Position of value within the source range as a fraction, computed in Double whatever
            // the input types.
            val percentage = (asDouble(value) - asDouble(start)) / (asDouble(end) - asDouble(start))
            // The target span is computed in toStart's own type, with toEnd converted to match.
            val lengthInNewRange: Number = when(toStart) {
                is Double -> asDouble(toEnd) - toStart
                is Float -> asFloat(toEnd) - toStart
                is Int -> asInt(toEnd) - toStart
                is Long -> asLong(toEnd) - toStart
                else -> throw NumberFormatException("unsupport")
            }
            // The result keeps toStart's type; Int and Long results are truncated toward zero, so
            // 74.9 becomes 74.
            val percentInNewRange: Number = when(toStart) {
                is Double -> percentage * asDouble(lengthInNewRange) + toStart
                is Float -> (percentage * asFloat(lengthInNewRange) + toStart).toFloat()
                is Int -> (percentage * asInt(lengthInNewRange) + toStart).toInt()
                is Long -> (percentage * asLong(lengthInNewRange) + toStart).toLong()
                else -> throw NumberFormatException("unsupport")
            }
            // Clamps into [toStart, toEnd], which assumes toStart is the smaller bound; e.g. a
            // percentage of 1.75 on -150..150 gives 375 and is clamped to 150.
            return maxOf(toStart, minOf(percentInNewRange, toEnd)) as R
        }
    }
}
