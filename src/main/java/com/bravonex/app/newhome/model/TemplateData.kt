/*
 * Gson model of one home-page template, with value equality written out by hand. equals and
 * hashCode compare every field, the nested TemplateInfo included, so two items parsed from
 * identical JSON are equal and hash alike.
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName

/**
 * One social template of a home block ("template" list of HomePageDetailData). Absent keys keep
 * their defaults; templateInfo is null when the server sends none, and such an item cannot open.
 */
class TemplateData(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("template_info") val templateInfo: TemplateInfo? = null
) {

    class TemplateInfo(
        @SerializedName("aspect_ratio") val aspectRatio: Int? = null,
        @SerializedName("template_url") val templateUrl: String = "",
        @SerializedName("template_type") val templateType: Int = 0,
        @SerializedName("template_name") val templateName: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TemplateInfo) return false
            return aspectRatio == other.aspectRatio && templateUrl == other.templateUrl &&
                    templateType == other.templateType && templateName == other.templateName
        }

        override fun hashCode(): Int {
            // A null aspectRatio hashes as 0, which matches equals treating two nulls as equal.
            var result = aspectRatio ?: 0
            result = 31 * result + templateUrl.hashCode()
            result = 31 * result + templateType
            // A null templateName adds 0, the same rule as aspectRatio above.
            result = 31 * result + (templateName?.hashCode() ?: 0)
            return result
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateData) return false
        return id == other.id && imageUrl == other.imageUrl && templateInfo == other.templateInfo
    }

    override fun hashCode(): Int {
        // Long.hashCode folds the two 32-bit halves of id together with xor.
        var result = id.hashCode()
        result = 31 * result + imageUrl.hashCode()
        // Delegates to TemplateInfo.hashCode, so the hash follows the same fields its equals
        // compares.
        result = 31 * result + (templateInfo?.hashCode() ?: 0)
        return result
    }

    /**
     * templateInfo prints through the default Object.toString, since TemplateInfo overrides only
     * equals and hashCode.
     */
    override fun toString(): String {
        return "TemplateData(id=$id, imageUrl=$imageUrl, templateInfo=$templateInfo)"
    }
}
