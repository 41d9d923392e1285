/*
 * Turns the data held by a GridTemplateConverter into editor state. Filter choices go to the
 * global FilterManager and to per-image settings in the ImageContainer singleton, view transforms
 * go to GridView2 children, and background choices go to ImageContainer. Text and sticker items
 * are built and positioned on a canvas of given pixel size. Most entry points are extensions on a
 * nullable converter that do nothing, or return an empty list or null, when the receiver is null.
 * Because FilterManager and ImageContainer are shared singletons, calling these functions changes
 * state seen by the rest of the editor.
 */
package com.bravonex.app.release.gridtemplate.builder

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.FontManager
import com.bravonex.app.release.GridLayout
import com.bravonex.app.release.GridView2
import com.bravonex.app.release.ImageContainer
import com.bravonex.app.release.StickerItem
import com.bravonex.app.release.StickerRepository
import com.bravonex.app.release.TextItem
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo
import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter
import com.bravonex.app.release.gridtemplate.core.GridTemplateSetter
import com.bravonex.app.release.gridtemplate.core.LayerFlipListener
import com.bravonex.baselib.common.LocalBgCatalog
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.grid.AspectRatioType
import com.bravonex.baselib.grid.GridResources
import com.bravonex.baselib.grid.LocalBackground
import com.bravonex.baselib.grid.TemplateType
import com.bravonex.baselib.sns.data.GridTemplateInfo
import com.bravonex.cloudlib.template.TemplateItemInfo
import com.bravonex.imagelib.enhance.EnhanceFilter.FilterConfig
import com.bravonex.imagelib.filter.FilterId
import com.bravonex.imagelib.filter.FilterManager
import com.bravonex.imagelib.resources.filter.FilterGroupInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Extension function to apply GridTemplate setter
 */
fun GridTemplateConverter?.applyTemplateSetter(setter: GridTemplateSetter) {
    // Only the label is copied; with a null converter the setter is never called.
    this?.let {
        setter.setLabel(it.getLabel())
    }
}

/**
 * Apply filter to all images in the container
 */
fun GridTemplateConverter?.applyFilterToImages(listener: LayerFlipListener?) {
    this?.let {
        // The filter pair holds the filter group first and an int second; that int is stored under
        // the ALPHA_BLEND key, which applyFilterEffects reads back with a default of 100.
        val filterPair = it.getFilterGroup()
        val alphaBlendPair = it.getAdjustmentParams()
        // Without a filter pair nothing is applied, even when adjustment params exist.
        if (filterPair != null) {
            val bundle = Bundle().apply {
                putInt(FilterId.FilterKind.ALPHA_BLEND.name, filterPair.second)
            }
            applyFilterToAllImages(filterPair.first, alphaBlendPair, bundle, listener)
        }
    }
}

/**
 * Apply filter to all images
 */
private fun applyFilterToAllImages(
    filterGroup: FilterGroupInfo?, 
    alphaBlendSet: FilterConfig?, 
    bundle: Bundle?,
    layerFlipListener: LayerFlipListener?
) {
    // With no images this returns before any listener call or FilterManager change, so no global
    // filter is set either.
    val count = ImageContainer.getInstance().imagesCount
    if (count == 0)
        return

    // The listener first gets false, then gets true for horizontal only when a filter group
    // exists, and true for vertical only when the blend config is enabled.
    layerFlipListener?.onFlipStateChanged(false)

    // Global filters are set before the per-image loop, so each image's own filter and original
    // name are cleared after the group is in place; this assumes the images list holds at least
    // count entries.
    applyFilterEffects(filterGroup, alphaBlendSet, bundle)

    val images = ImageContainer.getInstance().images
    for (i in 0 until count) {
        val imagePiece = images[i]
        imagePiece.originalName = null
        imagePiece.clearFilter()
    }

    if (filterGroup != null) {
        layerFlipListener?.onHFlipChanged(true)
    }
    if (alphaBlendSet != null && alphaBlendSet.isEnabled) {
        layerFlipListener?.onVFlipChanged(true)
    }
}

/**
 * Apply filter effects
 */
fun applyFilterEffects(
    filterGroup: FilterGroupInfo?, 
    alphaBlendSet: FilterConfig?, 
    bundle: Bundle?
) {
    // When both are given, the blend config's filterInfo is applied first and filterGroup second.
    if (alphaBlendSet != null) {
        FilterManager.applyFilterGroup(alphaBlendSet.filterInfo)
    }

    if (filterGroup != null) {
        FilterManager.applyFilterGroup(filterGroup)

        // Each glitch offset is set only when its key is present; the 100f default then matters
        // only if the stored value is not a float. The bundle built by applyFilterToImages holds
        // only ALPHA_BLEND, so these branches do not fire on that path.
        bundle?.let {
            if (it.containsKey(FilterId.FilterKind.GLITCH_OFFSET.name)) {
                val offset = it.getFloat(FilterId.FilterKind.GLITCH_OFFSET.name, 100f)
                FilterManager.setFilterParam(FilterId.FilterKind.GLITCH_OFFSET, offset)
            }
            if (it.containsKey(FilterId.FilterKind.GLITCH2_OFFSET.name)) {
                val offset = it.getFloat(FilterId.FilterKind.GLITCH2_OFFSET.name, 100f)
                FilterManager.setFilterParam(FilterId.FilterKind.GLITCH2_OFFSET, offset)
            }
            if (it.containsKey(FilterId.FilterKind.GLITCH3_OFFSET.name)) {
                val offset = it.getFloat(FilterId.FilterKind.GLITCH3_OFFSET.name, 100f)
                FilterManager.setFilterParam(FilterId.FilterKind.GLITCH3_OFFSET, offset)
            }
        }
    }
    // Alpha blend is set whenever a bundle is passed, even with no filter group; a missing key
    // gives 100.
    bundle?.let {
        val alpha = it.getInt(FilterId.FilterKind.ALPHA_BLEND.name, 100)
        FilterManager.setAlphaBlend(alpha)
    }
}

/**
 * Apply image settings to container
 */
fun GridTemplateConverter?.applyImageSettings() {
    this?.let {
        // Both lists are indexed by image position: entry i belongs to image i.
        val filterArray = it.getFilterLevels()
        val adjustmentParams = it.getAdjustments()

        val container = ImageContainer.getInstance().images
        // Lengths need not match. For example, with 4 images and 2 filter levels, images 2 and 3
        // keep their current filter group and strength.
        container?.clone()?.forEachIndexed { index, imagePiece ->
            if (index < filterArray.size) {
                imagePiece.activeFilterGroup = filterArray[index].first
                // The int level becomes the float strength unchanged, e.g. 75 becomes 75.0.
                imagePiece.strength = filterArray[index].second.toFloat()
            }
            if (index < adjustmentParams.size) {
                imagePiece.filterParams = adjustmentParams[index]
            }
        }
    }
}

/**
 * Check if template is supported
 */
fun GridTemplateInfo.isSupportedTemplate(): Boolean {
    // The checks run top to bottom and the first match returns false. A template passes only with
    // at most 3 rows and 2 columns, not custom, and a layoutId unless it is the custom-layout
    // type. Grid and scrapbook types also need a known layout path. The resource id must differ
    // from GridResources.idSecond, the aspect ratio code must not be -1, and no hide flag may
    // equal 1. Example: maxRows 4 fails at once, whatever the other fields hold.
    return when {
        3 < maxRows -> false
        2 < maxColumns -> false
        isCustom -> false
        TextUtils.isEmpty(layoutId) && templateType != TemplateType.TEMPLATE_TYPE_CUSTOM_LAYOUT.value -> false
        // The lookup is keyed by layoutId; a missing map entry gives null, which TextUtils.isEmpty
        // treats as empty.
        TextUtils.isEmpty(lookupLayoutFile(
                layoutId)) && (templateType == TemplateType.TEMPLATE_TYPE_GRID.value || templateType == TemplateType.TEMPLATE_TYPE_SCRAPBOOK.value) -> false
        resourceId == GridResources.idSecond -> false
        aspectRatioToCode(aspectRatio) == -1 -> false
        hideOne == 1 -> false
        hideTwo == 1 -> false
        hideThree == 1 -> false
        else -> true
    }
}

/**
 * Get layout file from template UID
 */
private fun lookupLayoutFile(templateUid: String): String? {
    // Returns null when the uid is not a key of the resource map.
    return GridResources.resourcePaths[templateUid]
}

/**
 * Apply layout to group views
 */
fun GridTemplateConverter?.applyLayoutToViews(groupViews: android.view.ViewGroup) {
    this?.let {
        // Child i is paired with converter item i, so children that are not GridView2 are skipped
        // but still use up an index.
        val childCount = groupViews.childCount
        for (i in 0 until childCount) {
            try {
                val childView = groupViews.getChildAt(i)
                if ((childView is GridView2)) {
                    val view = childView
                    val groupParam = it.getItemAt(i)
                    if (groupParam != null) {
                        // Flips are applied before scale, center and angle are set.
                        if (groupParam.vFlipped) {
                            view.flipVertical()
                        }
                        if (groupParam.hFlipped) {
                            view.flipHorizontal()
                        }
                        val centerPoint = groupParam.centerPositionByPercent
                        val scale = groupParam.scale
                        val angle = groupParam.angle
                        // The stored angle is in radians. Non-negative values convert directly,
                        // e.g. π/2 gives 90. Negative values are shifted by 360, e.g. -π/2 gives
                        // -90, then 270.
                        val degree = if ((angle >= 0)) (angle * 180 / Math.PI).toFloat() else // 0 ~ -360 to 360 ~ 0
                            360 + (angle * 180 / Math.PI).toFloat()

                        view.getImage().scale(scale)
                        centerPoint?.let {
                            // The stored offsets are added to 0.5, so (0, 0) maps to (0.5, 0.5)
                            // and (0.1, -0.2) maps to (0.6, 0.3).
                            view.centerX = it.first + 0.5f
                            view.centerY = it.second + 0.5f
                        }
                        // The degree value is truncated, e.g. 270.9 becomes 270.
                        view.angle = degree.toInt()
                    }
                }
            } catch (e: Throwable) {
                // Any throwable stops the loop; children handled earlier keep their changes, and
                // later ones are left as they were.
                break
            }
        }
    }
}

/**
 * Create text items from list
 */
fun createTextItemList(
    list: List<TemplateItemInfo>?,
    context: Context,
    canvasWidth: Int,
    canvasHeight: Int
): ArrayList<Pair<Int, BaseItem>> {
    // Each template item with non-null text yields a pair of its itemIndex and a new TextItem;
    // items with null text are skipped.
    val textItems = ArrayList<Pair<Int, BaseItem>>()
    if (list != null) {
        val fm = FontManager.getInstance(context)
        val map = fm.getTypefaces()
        // A fontIndex from 0 to start - 1 is looked up at fontIndex + offset. For example, with
        // start 10 and offset 3, fontIndex 2 reads map[5]; a missing key yields a null typeface.
        val start = map.size
        val offset = fm.typefaces.size
        for (templateItem in list) {
            val text = templateItem.text
            if (text != null) {
                val tItem = TextItem(context, text, true)
                tItem.layerId = templateItem.layerId
                tItem.canvasWidth = canvasWidth
                tItem.canvasHeight = canvasHeight
                tItem.setMultiLine(true)
                tItem.outlineColor = templateItem.outlineColor
                tItem.shadowColor = templateItem.shadowColor
                tItem.setShadowOffset(templateItem.shadowOffset)
                tItem.setLetterSpacing(templateItem.letterSpacing)
                tItem.boldWeight = templateItem.boldWeight
                // Style 3 is the default; the multi-column branch below switches it to 2.
                tItem.styleType = 3

                tItem.maxLines = templateItem.lineCount
                // Any lineCount other than 1 becomes the column count, with one line per column.
                // For example, 3 gives columnCount 3, maxLines 1 and styleType 2; 0 also takes
                // this branch.
                if (templateItem.lineCount != 1) {
                    tItem.columnCount = templateItem.lineCount
                    tItem.maxLines = 1
                    tItem.styleType = 2
                } else {
                    tItem.columnCount = 1
                }

                tItem.isCurved = templateItem.curved
                // Non-curved text has wrapA forced to 0 while wrapB to wrapD are still copied.
                if (tItem.isCurved) {
                    tItem.wrapA = templateItem.wrapA
                    tItem.wrapB = templateItem.wrapB
                    tItem.wrapC = templateItem.wrapC
                    tItem.wrapD = templateItem.wrapD
                } else {
                    tItem.wrapA = 0f
                    tItem.wrapB = templateItem.wrapB
                    tItem.wrapC = templateItem.wrapC
                    tItem.wrapD = templateItem.wrapD
                }

                // 1 = left, 2 = center, 3 = right
                if (templateItem.alignmentType == 1) {
                    tItem.setAlignment(Layout.Alignment.ALIGN_NORMAL)
                } else if (templateItem.alignmentType == 2) {
                    tItem.setAlignment(Layout.Alignment.ALIGN_CENTER)
                } else if (templateItem.alignmentType == 3) {
                    tItem.setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
                }
                tItem.setTextColor(templateItem.textColor)
                tItem.textAlpha = templateItem.textAlpha
                tItem.lineSpacing = templateItem.lineSpacing
                // An index outside the range leaves the typeface from the TextItem constructor in
                // place.
                if (templateItem.fontIndex >= 0 && templateItem.fontIndex <= start - 1) {
                    tItem.fontTypeface = map[templateItem.fontIndex + offset]
                    tItem.setFontIndex(templateItem.fontIndex + offset)
                }

                tItem.setFontName(templateItem.fontName)
                tItem.fontDir = templateItem.fontDir

                tItem.setScaleX(1f, false)
                tItem.setScaleY(1f, false)

                // Font sources are tried in order: an explicit typeface, then fontFilePath, then
                // fontDir/fontName, the last only when fontIndex is negative. Each success writes
                // 0 back into the template item's fontIndex, changing the caller's data.
                if (templateItem.typeface != null) {
                    tItem.fontTypeface = templateItem.typeface
                    templateItem.fontIndex = 0
                    tItem.setFontIndex(templateItem.fontIndex)
                } else {
                    if (!templateItem.fontFilePath.isNullOrEmpty() && File(templateItem.fontFilePath).exists()) {
                        val tf = Typeface.createFromFile(File(templateItem.fontFilePath))
                        if (tf != null) {
                            tItem.fontTypeface = tf
                            templateItem.fontIndex = 0
                            tItem.setFontIndex(templateItem.fontIndex)
                        }
                    } else if (templateItem.fontIndex < 0 && !TextUtils.isEmpty(tItem.getFontName()) && !TextUtils.isEmpty(tItem.fontDir)) {
                        // The font name is used as the file name with no extension added, unlike
                        // createTextItem, which tries .ttf and .otf.
                        val fontFile = File(tItem.fontDir + "/" + tItem.getFontName())
                        if (fontFile.exists()) {
                            val tf = Typeface.createFromFile(fontFile)
                            if (tf != null) {
                                tItem.fontTypeface = tf
                                templateItem.fontIndex = 0
                                tItem.setFontIndex(templateItem.fontIndex)
                            }
                        }
                    }
                }

                // A fixed size of 30 is set before fitting; the template's own textSize is not
                // used here.
                tItem.textSize = 30f
                tItem.fitToCanvas(canvasWidth, canvasHeight)
                tItem.updateLayout()
                tItem.updateBounds()
                // Percentages become the pixel center, and half the item size is subtracted for
                // the top-left corner. Example: a 1000x800 canvas with x 50 and y 25 gives center
                // (500, 200); a 200x60 item then starts at (400, 170).
                var centerX = (canvasWidth * templateItem.xPercent / 100).toFloat()
                var centerY = (canvasHeight * templateItem.yPercent / 100).toFloat()

                var tempX = centerX - (tItem.width / 2)
                var tempY = centerY - (tItem.height / 2)

                tItem.containsPoint(0f, 0f)

                //set angle
                tItem.rotate(templateItem.rotation)

                // A negative scalePercent leaves the scale as it is; 150 gives 1.5.
                if (templateItem.scalePercent >= 0) {
                    tItem.setScale(templateItem.scalePercent / 100f)
                }

                // Flipped items are positioned with placeAt and the others with translate, using
                // the same offsets.
                if (templateItem.flipped) {
                    tItem.placeAt(tempX, tempY)
                } else {
                    tItem.translate(tempX, tempY)
                }

                textItems.add(Pair(templateItem.itemIndex, tItem))
            }
        }
    }

    return textItems
}

/**
 * Common function to create a single text item
 */
private fun createTextItem(
    templateItem: TemplateItemInfo,
    context: Context,
    text: String,
    canvasWidth: Int,
    canvasHeight: Int,
    fontMap: ConcurrentHashMap<Int, Typeface>,
    fontMapSize: Int,
    fontOffset: Int,
    shouldReturnEarlyForExistingFont: Boolean
): Triple<TextItem, Float, Float> {
    // Shared builder for arranged text. It returns the item with its left x and right x after
    // positioning. The boolean is passed straight to the TextItem constructor.
    val tItem = TextItem(context, text, shouldReturnEarlyForExistingFont)
    tItem.layerId = templateItem.layerId
    tItem.canvasWidth = canvasWidth
    tItem.canvasHeight = canvasHeight
    tItem.setMultiLine(true)
    tItem.outlineColor = templateItem.outlineColor
    tItem.shadowColor = templateItem.shadowColor
    tItem.setShadowOffset(templateItem.shadowOffset)
    tItem.setLetterSpacing(templateItem.letterSpacing)
    tItem.boldWeight = templateItem.boldWeight
    tItem.styleType = 3

    tItem.maxLines = templateItem.lineCount
    if (templateItem.lineCount != 1) {
        tItem.columnCount = templateItem.lineCount
        tItem.maxLines = 1
        tItem.styleType = 2
    } else {
        tItem.columnCount = 1
    }

    tItem.isCurved = templateItem.curved
    if (tItem.isCurved) {
        tItem.wrapA = templateItem.wrapA
        tItem.wrapB = templateItem.wrapB
        tItem.wrapC = templateItem.wrapC
        tItem.wrapD = templateItem.wrapD
    } else {
        tItem.wrapA = 0f
        tItem.wrapB = templateItem.wrapB
        tItem.wrapC = templateItem.wrapC
        tItem.wrapD = templateItem.wrapD
    }

    // 1 = left, 2 = center, 3 = right
    if (templateItem.alignmentType == 1) {
        tItem.setAlignment(Layout.Alignment.ALIGN_NORMAL)
    } else if (templateItem.alignmentType == 2) {
        tItem.setAlignment(Layout.Alignment.ALIGN_CENTER)
    } else if (templateItem.alignmentType == 3) {
        tItem.setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
    }
    tItem.setTextColor(templateItem.textColor)
    tItem.textAlpha = templateItem.textAlpha
    tItem.lineSpacing = templateItem.lineSpacing
    // The index must lie from 0 to fontOffset - 1 and is read at fontIndex + fontMapSize. From
    // createArrangedTextItems, fontMapSize is the map's size and fontOffset is typefaces.size.
    if (templateItem.fontIndex >= 0 && templateItem.fontIndex <= fontOffset - 1) {
        tItem.fontTypeface = fontMap[templateItem.fontIndex + fontMapSize]
        tItem.setFontIndex(fontMapSize + templateItem.fontIndex)
    }

    tItem.setFontName(templateItem.fontName)
    tItem.fontDir = templateItem.fontDir

    // Handle font loading
    if (!TextUtils.isEmpty(tItem.getFontName()) && !TextUtils.isEmpty(tItem.fontDir)) {
        val fontFile = File(tItem.fontDir + "/" + tItem.getFontName() + ".ttf")
        val otfFile = File(tItem.fontDir + "/" + tItem.getFontName() + ".otf")
        var fontFile2: File? = null

        if (fontFile.exists()) {
            fontFile2 = fontFile
        } else if (otfFile.exists()) {
            fontFile2 = otfFile
        }

        if (fontFile2 != null) {
            var tf: Typeface? = null
            try {
                tf = Typeface.createFromFile(fontFile2)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }

            if (tf != null) {
                tItem.fontTypeface = tf
                templateItem.fontIndex = 0
                tItem.setFontIndex(templateItem.fontIndex)
            }
        }
    }

    tItem.setScaleX(1f, false)
    tItem.setScaleY(1f, false)

    // The template's textSize is used, and zoom is applied after layout; when scalePercent >= 0, a
    // second setScale call follows below.
    tItem.textSize = templateItem.textSize
    tItem.fitToCanvas(canvasWidth, canvasHeight)
    tItem.updateLayout()
    tItem.updateBounds()
    tItem.setScale(templateItem.zoom)
    var centerX = (canvasWidth * templateItem.xPercent / 100).toFloat()
    var centerY = (canvasHeight * templateItem.yPercent / 100).toFloat()

    // Calculate positions for horizontal alignment
    var tempX = centerX - (tItem.width / 2)
    var tempY = centerY - (tItem.height / 2)
    val xRight = templateItem.xPercent
    val maxWidth = tItem.width
    tempY = (canvasHeight * templateItem.yPercent / 100).toFloat() - (tItem.height.toFloat() / 2f)

    // Adjust x position based on template mode (0 = left, 2 = right)
    if ((templateItem.alignmentMode == 0) || (templateItem.alignmentMode == 2)) {
        // Modes 0 and 2 start at x = 0, because createArrangedTextItems later moves these items to
        // the first item's edges.
        tempX = 0f
    }

    tItem.containsPoint(0f, 0f)
    tItem.rotate(templateItem.rotation)

    if (templateItem.scalePercent >= 0) {
        tItem.setScale(templateItem.scalePercent / 100f)
    }

    if (templateItem.flipped) {
        tItem.placeAt(tempX, tempY)
    } else {
        tItem.translate(tempX, tempY)
    }

    // Returns the left and right edges after positioning, e.g. x 120 and width 300 give (120,
    // 420).
    return Triple(tItem, tItem.x, tItem.x + tItem.width)
}

/**
 * Create text items from the template
 */
fun GridTemplateConverter?.createTextItems(
    context: Context,
    canvasWidth: Int,
    canvasHeight: Int
): ArrayList<Pair<Int, BaseItem>>? {
    // A null converter gives an empty list, but a null template list gives null, so callers must
    // handle both results.
    if (this == null) return ArrayList<Pair<Int, BaseItem>>()
    val list = this.getCloudTemplates()
    return if (list != null) {
        createTextItemList(list, context, canvasWidth, canvasHeight)
    } else {
        null
    }
}

/**
 * Load photos for the template
 */
fun GridTemplateConverter?.loadTemplatePhotos(
    context: Context,
    photoLoader: GridLayout
) {
    this?.let {
        // Only the converter's aspect ratio type is passed to the loader.
        photoLoader.loadPhotos(context, it.getAspectRatioType())
    }
}

/**
 * Build background config from template
 */
fun GridTemplateConverter?.buildBackgroundConfig(): BackgroundConfig? {
    if (this == null) return null

    // Without a fit mode the border id is 0.
    val borderId = this.getFitMode()?.itemId ?: 0

    // These defaults are returned unchanged when getMaterial returns null, and in that case
    // ImageContainer is not touched.
    var bgPatternIndex0 = 1
    var bgPatternIndex1 = 0
    var bgColor = -20
    var bgPath = ""

    // Determine background type and apply settings
    val bgResource = this.getMaterial()
    if (bgResource != null) {
        when (bgResource) {
            is LocalBackground.LOCALBG_COLOR -> {
                // Only the color changes; the pattern indices keep their defaults of 1 and 0.
                bgColor = bgResource.color
            }
            is LocalBackground.LOCALBG_WALLPAPER -> {
                // The category index becomes pattern index 0, and the catalog's item id for the
                // child becomes pattern index 1.
                val res = LocalBgCatalog.getBgItem(bgResource.index, bgResource.childIndex)
                bgPatternIndex0 = bgResource.index
                bgPatternIndex1 = res.itemId
            }
            is LocalBackground.LOCALBG_DOT -> {
                val dotIndex = bgResource.index
                val res = LocalBgCatalog.getBgItem(bgResource.index, bgResource.childIndex)
                bgPatternIndex0 = dotIndex
                bgPatternIndex1 = res.itemId
            }
            is LocalBackground.LOCALBG_CUSTOM_IMAGE -> {
                // The path goes only into the returned config; the container's own path is set to
                // null below.
                bgPath = bgResource.path
                bgPatternIndex0 = 0
                bgPatternIndex1 = 0
            }
        }

        // When setting background, turn off cutOut option
        with(ImageContainer.getInstance()) {
            // Every field is reset and then set in this block, so values left from an earlier
            // background do not carry over.
            cutOut = false
            setBgPath(null)
            isBgRepeat = false
            setBgColor(bgColor)
            setBgPattenIndex0(bgPatternIndex0)
            setBgPattenIndex1(bgPatternIndex1)

            // Pattern index 2 sets backgroundId 5 and 3 sets 6; any other value leaves
            // backgroundId as it was.
            if (bgPatternIndex0 == 2) {
                backgroundId = 5
            } else if (bgPatternIndex0 == 3) {
                backgroundId = 6
            }
        }
    }

    // A config is returned even when there was no material, carrying the border id and the
    // defaults.
    return BackgroundConfig(
        borderId = borderId,
        bgColor = bgColor,
        bgPatternIndex0 = bgPatternIndex0,
        bgPatternIndex1 = bgPatternIndex1,
        bgPath = bgPath
    )
}

/**
 * Create sticker items from template
 */
fun GridTemplateConverter?.createStickerList(context: Context, width: Int, height: Int): ArrayList<Pair<Int, BaseItem>> {
    if (this == null) return ArrayList<Pair<Int, BaseItem>>()
    val stickerList = ArrayList<Pair<Int, BaseItem>>()
    this.getStickers().forEach {
        // Each sticker gives a pair of its viewIndex and a StickerItem with itemType 2.
        val viewIndex = it.viewIndex
        val center = it.center
        val scale = it.scale
        val rotation = it.angle
        val alpha = it.alpha
        val stickerPath = it.stickerPath
        val isFliped = it.isFlip
        val stickerItem = StickerItem(context).apply {
            this.viewIndex = viewIndex
            this.itemType = 2
            this.stickerPath = stickerPath
            this.canvasWidth = width
            this.canvasHeight = height
            // A fractional alpha maps to 0 to 255 with truncation, e.g. 0.5 gives 127.
            val mAlpha = (alpha * 255).toInt()
            // With an empty center only the basic fields above are set; rotation, scale, flip and
            // alpha are not applied.
            if (!center.isNullOrEmpty()) {
                //set center point
                val centerStrArray = center?.replace("{", "")?.replace("}", "")?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                val centerX = centerStrArray?.get(0) ?: "0"
                val centerY = centerStrArray?.get(1) ?: "0"
                this.centerX = centerX.toFloatOrNull() ?: 0f
                this.centerY = centerY.toFloatOrNull() ?: 0f
                this.setUseCenter(false)
                //set angle
                val degree = if ((rotation >= 0)) (rotation * 180 / Math.PI).toFloat() else // 0 ~ -360 to 360 ~ 0
                    360 + (rotation * 180 / Math.PI).toFloat()
                this.rotation = degree
                //set size: the template's width is a fraction of the canvas width
                val bitmap = StickerRepository.getInstance().loadBitmap(stickerPath)
                // Example: scale 0.3 on a 1080-wide canvas with a 540-wide bitmap gives 0.6; if
                // the bitmap fails to load, the raw scale is used.
                this.setScale(if (bitmap != null) scale * width / bitmap.width else scale)
                //set flip
                this.setFlipSign(if (isFliped == 0) 1 else -1)

                this.alpha = mAlpha
            }
        }
        stickerList.add(Pair(viewIndex, stickerItem))
    }
    return stickerList
}

/**
 * Create arranged text items from list
 */
fun createArrangedTextItems(
    list: List<TemplateItemInfo>?,
    context: Context,
    canvasWidth: Int,
    canvasHeight: Int
): ArrayList<BaseItem> {
    // Builds text items through createTextItem, then lines them up against the item whose
    // itemIndex is 0.
    val textItems = ArrayList<BaseItem>()
    if (list != null) {
        val fm = FontManager.getInstance(context)
        val map = fm.getTypefaces()
        val start = map.size
        val offset = fm.typefaces.size
        var firstMaxX = 0f
        var firstWidth = 0f
        for (templateItem in list) {
            val text = templateItem.text
            if (text != null) {
                // If alignment mode is left (0) or right (2), set xPercent to 0f
                if ((templateItem.alignmentMode == 0) || (templateItem.alignmentMode == 2)) {
                    // This writes into the caller's template item, so its xPercent stays 0 after
                    // the call.
                    templateItem.xPercent = 0f
                }
                val result = createTextItem(templateItem, context, text, canvasWidth, canvasHeight, map, start, offset, false)
                val tItem = result.first

                // The left edge of item 0 goes into firstWidth and its right edge into firstMaxX;
                // items listed before it see both as 0.
                if (templateItem.itemIndex == 0) {
                    firstMaxX = result.third
                    firstWidth = result.second
                }

                // Mode 0 moves x to 0, then to item 0's left edge; mode 2 moves it to item 0's
                // right edge; other modes keep x. Every item is also moved down by 20% of the
                // canvas height. Example: height 1000 adds 200, and if item 0 spans 120 to 420, a
                // mode-2 item starts at 420.
                when (templateItem.alignmentMode) {
                    0 -> {
                        tItem.translate(-tItem.x, 0f)
                        tItem.translate(firstWidth, canvasHeight * 0.2f)
                    }
                    2 -> {
                        tItem.translate(-tItem.x, 0f)
                        tItem.translate(firstMaxX, canvasHeight * 0.2f)
                    }
                    else -> {
                        tItem.translate(0f, canvasHeight * 0.2f)
                    }
                }

                // An itemIndex inside the current size inserts at that spot; otherwise the item is
                // appended. For example, items arriving with indices 2 then 0 end up as [index 0,
                // index 2].
                if (templateItem.itemIndex < textItems.size) {
                    textItems.add(templateItem.itemIndex, tItem)
                } else {
                    textItems.add(tItem)
                }
            }
        }
    }

    return textItems
}

/**
 * Parse grid template launch info from JSON string
 */
fun parseGridTemplateLaunchInfo(jsonStr: String?): GridTemplateLaunchInfo? {
    // A null string returns null; malformed JSON makes Gson throw.
    var templateInfo: GridTemplateLaunchInfo? = null
    if (jsonStr != null) {
        val type = object : TypeToken<GridTemplateLaunchInfo>() {}.type
        templateInfo = Gson().fromJson<GridTemplateLaunchInfo>(jsonStr, type)
    }
    return templateInfo
}
