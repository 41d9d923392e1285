/*
 * Holds a template's text items and its size string as Gson reads them from the "textItemList" and
 * "templateSize" keys. The size, written "{w,h}", is parsed on first request and cached. Equality
 * compares the item list element by element, plus the raw size string.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.google.gson.annotations.SerializedName

class TextTemplate {
    @SerializedName("textItemList")
    var textItems: ArrayList<TextItem2>? = null
        /**
         * No setter is visible outside this class, so the list is filled by Gson through
         * reflection.
         */
        private set

    @SerializedName("templateSize")
    private var templateSize: String? = null

    private var templateSizeValue: Pair<Float, Float>? = null

    fun getTemplateSizeValue(): Pair<Float, Float>? {
        templateSizeValue?.let { return it }
        return try {
            // A null templateSize fails at !!, and it and any malformed string end in the (0,0)
            // branch, which is also cached.
            templateSizeValue = templateSize!!
                .replace("}", "")
                .replace("{", "")
                .split(",")
                .map {
                    it.toFloat()
                }.let {
                    Pair(
                        it[0],
                        it[1]
                    )
                }
            templateSizeValue
        } catch (e: Exception) {
            templateSizeValue = Pair(0F, 0F)
            templateSizeValue
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is TextTemplate) {
            if (textItems == other.textItems && templateSize == other.templateSize) return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = textItems?.hashCode() ?: 0
        result = 31 * result + (templateSize?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TextTemplate(textItemList=$textItems, templateSize=$templateSize)"
    }
}
