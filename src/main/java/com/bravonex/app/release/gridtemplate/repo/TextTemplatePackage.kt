package com.bravonex.app.release.gridtemplate.repo

/**
 * One text template (or stamp) of the template panel: its id, thumbnail, the asset JSON that
 * describes its texts, whether it is premium, and the fonts it uses.
 */
class TextTemplatePackage(
    private val id: String,
    private val thumbnailUrl: String,
    private val jsonName: String,
    private val premium: Boolean,
    private val fonts: List<TextFontData>
) : TemplateBase() {
    fun id(): String = id

    fun thumbnailUrl(): String = thumbnailUrl

    fun jsonName(): String = jsonName

    fun isPremium(): Boolean = premium

    fun fonts(): List<TextFontData> = fonts
}
