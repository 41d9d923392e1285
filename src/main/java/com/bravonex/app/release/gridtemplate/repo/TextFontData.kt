package com.bravonex.app.release.gridtemplate.repo

data class TextFontData(
    val fontName: String
) {
    /**
     * The font file on the app's file server (the CDN setting, where the font list's files are
     * too). The name is inserted as given with no URL encoding. Equality and hashing use fontName
     * alone.
     */
    val fontUrl: String
        get() = com.bravonex.baselib.ServerUrls.getCdnUrl() + "fonts/$fontName.ttf"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TextFontData) {
            if (fontName == other.fontName) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return fontName.hashCode()
    }
}
