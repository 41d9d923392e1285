package com.bravonex.app.cloud.layouts

import com.bravonex.app.grids.GridItemInfo
import com.google.gson.annotations.SerializedName

/**
 * A layout pack sent by the server in a home block ("layout" list of HomePageDetailData). type is
 * the number of photos the layout holds; absent keys keep their defaults.
 */
class CloudLayoutItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("type") val type: Int = 0,
    @SerializedName("package_name") val packageName: String = "",
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("archives_url") val archivesUrl: String = "",
    @SerializedName("archives_size") val archivesSize: Int = 0,
    @SerializedName("price") val price: Float = 0f,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("product_id") val productId: String = "",
    @SerializedName("layout_id") val layoutId: String = "",
    @SerializedName("value_type") val valueType: Int = 0,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("type_flag") val typeFlag: Int = 0,
    @SerializedName("premium") val premium: Boolean = false,
    @SerializedName("frame_count") val frameCount: Int = 0,
    @SerializedName("preview_base_url") val previewBaseUrl: String = "",
    @SerializedName("url_path") val urlPath: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("banner_url") val bannerUrl: String? = null
) {

    /**
     * A server pack is not on the device until it is downloaded, so its download state is 0.
     */
    fun toGridItemInfo(): GridItemInfo {
        val preview = if (frameCount > 0) GridItemInfo.PreviewInfo(frameCount, previewBaseUrl) else null
        return GridItemInfo(id, id, packageName, type, versionCode, archivesUrl, archivesSize, price, points,
            productId, layoutId, valueType, logoUrl, typeFlag, premium, preview, urlPath, 0, name, bannerUrl)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloudLayoutItem) return false
        return id == other.id && type == other.type && packageName == other.packageName &&
                versionCode == other.versionCode && archivesUrl == other.archivesUrl &&
                archivesSize == other.archivesSize && price == other.price && points == other.points &&
                productId == other.productId && layoutId == other.layoutId && valueType == other.valueType &&
                logoUrl == other.logoUrl && typeFlag == other.typeFlag && premium == other.premium &&
                frameCount == other.frameCount && previewBaseUrl == other.previewBaseUrl && urlPath == other.urlPath &&
                name == other.name && bannerUrl == other.bannerUrl
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type
        result = 31 * result + packageName.hashCode()
        result = 31 * result + versionCode
        result = 31 * result + layoutId.hashCode()
        return result
    }

    override fun toString(): String {
        return "CloudLayoutItem(id=$id, type=$type, packageName=$packageName, price=$price, premium=$premium)"
    }
}
