/*
 * Models one item inside a home page block, parsed by Gson from the keys in its annotations,
 * including nested layout and template lists and colour values kept as raw strings. Equality,
 * hashing and the string form each cover all fourteen fields, private ones included, in the same
 * order.
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName
import com.bravonex.app.cloud.layouts.CloudLayoutItem

/**
 * Both lists are var and mutable, so replacing or changing them after an instance is placed in a
 * hash-based set or map changes its hash, and the entry can no longer be found there.
 */
class HomePageDetailData(
    @SerializedName("object_id") private val objectId: Int = 0,
    @SerializedName("thumbnail") private val thumbnail: String = "",
    @SerializedName("layout") var layoutDataList: ArrayList<CloudLayoutItem> = arrayListOf(),
    @SerializedName("template") var templateDataList: ArrayList<TemplateData> = arrayListOf(),
    @SerializedName("type") val actionType: Int = 0,
    @SerializedName("images") val images: ArrayList<String> = arrayListOf(),
    @SerializedName("action_content") val actionContent: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("title_color") private val titleColor: String = "",
    @SerializedName("font_color") val fontColor: String = "",
    @SerializedName("bg_color") val bgColor: String = "",
    @SerializedName("style") val style: Int = 0,
    @SerializedName("icon_bg_color") val iconBgColor: String = "",
    @SerializedName("visable_for_premium") val visableForPremium: Boolean = false
) {

    /**
     * The lists compare element by element, so equality here also depends on the equals of
     * CloudLayoutItem and TemplateData.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomePageDetailData) return false

        if (objectId != other.objectId) return false
        if (thumbnail != other.thumbnail) return false
        if (layoutDataList != other.layoutDataList) return false
        if (templateDataList != other.templateDataList) return false
        if (actionType != other.actionType) return false
        if (images != other.images) return false
        if (actionContent != other.actionContent) return false
        if (title != other.title) return false
        if (titleColor != other.titleColor) return false
        if (fontColor != other.fontColor) return false
        if (bgColor != other.bgColor) return false
        if (style != other.style) return false
        if (iconBgColor != other.iconBgColor) return false
        if (visableForPremium != other.visableForPremium) return false

        return true
    }

    /**
     * Int fields such as objectId, actionType and style enter the hash as their own values, with
     * no hashCode call.
     */
    override fun hashCode(): Int {
        var result = objectId
        result = 31 * result + thumbnail.hashCode()
        result = 31 * result + layoutDataList.hashCode()
        result = 31 * result + templateDataList.hashCode()
        result = 31 * result + actionType
        result = 31 * result + images.hashCode()
        result = 31 * result + actionContent.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + titleColor.hashCode()
        result = 31 * result + fontColor.hashCode()
        result = 31 * result + bgColor.hashCode()
        result = 31 * result + style
        result = 31 * result + iconBgColor.hashCode()
        // A Boolean has no numeric value here, so true adds 1 and false adds 0 at this step.
        result = 31 * result + (if (visableForPremium) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "HomePageDetailData(objectID=$objectId, thumbnail=$thumbnail, layoutDataList=$layoutDataList, templateDataList=$templateDataList, actionType=$actionType, images=$images, actionContent=$actionContent, title=$title, titleColor=$titleColor, fontColor=$fontColor, bgColor=$bgColor, style=$style, iconBgColor=$iconBgColor, visableForPremium=$visableForPremium)"
    }
}
