package com.bravonex.app.release.gridtemplate.repo

import com.bravonex.imagelib.resources.filter.FilterGroupInfo

/**
 * A decoded grid template: the files of its unpacked folder (work, template, layer, text, sticker,
 * templateBundle/data). The no-argument form is the empty template.
 */
class GridTemplate(
    var gridWork: GridWork? = null,
    var frame: TemplateFrame? = null,
    var layers: ArrayList<LayerInfo>? = null,
    var textItems: ArrayList<TextItem2>? = null,
    var stickers: ArrayList<StickerInfo2>? = null,
    var filterGroups: ArrayList<FilterGroupInfo>? = null,
    var layerFilterGroups: ArrayList<ArrayList<FilterGroupInfo>?>? = null,
    var version: String = "",
    bundle: CustomGridLayout? = null
) {
    /** The custom layout of the photos; empty when the template has none. */
    val canvas: CustomGridLayout = bundle ?: CustomGridLayout()

    /** The unpacked folder; file names in the template are relative to it. */
    var folderPath: String = ""

    /** Takes the unpacked folder and resolves what the files give as strings (background colour). */
    fun load(outPath: String) {
        folderPath = outPath
        frame?.background?.let {
            it.color = ColorParser.parseColor(it.colorString, 0)
            it.validData = it.colorString.isNotEmpty() || !it.customImagePath.isNullOrEmpty()
        }
    }
}
