/*
 * Describes a downloadable layout pack as a resource of the layout type and hands its storage
 * questions to other helpers. Archive and unpack paths come from ResourcePathHelper, archive
 * checks from ArchiveStateUtils, and presence, adding and deleting from the LayoutResourceManager
 * singleton. In a Parcel it is the base fields followed by name, so writeToParcel and CREATOR must
 * keep that order. Two infos are equal when both id and packageName match.
 */
package com.bravonex.app.release.model

import android.os.Parcel
import android.os.Parcelable
import com.bravonex.app.resources.ArchiveStateUtils
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.app.resources.layout.LayoutResourceManager
import com.bravonex.app.resources.layout.LayoutResourceType
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils

/**
 * A layout pack from the store: its archive holds the layout files listed in archivesContent.
 */
class MaterialLayoutInfo : BaseResourcesInfo(LayoutResourceType.getType()) {
    /**
     * Null makes the display name fall back to packageName.
     */
    @JvmField var name: String? = null

    /** The layout's numeric id (its store id), -1 when the id is not a number. */
    fun getLayoutId(): Int = id.toIntOrNull() ?: -1

    /** The thumbnail shown for the layout in the layout lists. */
    val thumbnailUrl: String?
        get() = logoUrl

    override val materialType: Int
        get() = LayoutResourceType.getType()
    override val isNeedToPayMaterial: Boolean
        get() = ResourceUtils.isPaidResource(this)
    override val isNewResource: Boolean
        get() = false

    override fun getSavePath(): String? = ResourcePathHelper.getArchivePath(this)

    override fun getDecompressedPath(): String? = ResourcePathHelper.getResourceDirectory(this)

    override fun getResourceDisplayName(): String? = name ?: packageName

    override fun getResourceBannerUrl(): String? = logoUrl

    /**
     * A non-numeric id is checked as -1, the same mapping getLayoutId uses.
     */
    override fun isDownloadedToLocal(): Boolean = LayoutResourceManager.getOrCreateInstance().containsLayoutId(id.toIntOrNull() ?: -1)

    /**
     * The download goes to the archive save path, the same path LayoutViewModel hands to
     * FileDownloader.
     */
    override fun getResourceDownloadPath(): String? = getSavePath()

    override fun addLocalResourceInfo(): Boolean = LayoutResourceManager.getOrCreateInstance().addResource(this)

    override fun confirmArchiveValid(checkValue: Boolean): Int = ArchiveStateUtils.getArchiveState(this, checkValue)

    override fun deleteResourceInfo(): Boolean = LayoutResourceManager.getOrCreateInstance().deleteResource(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // name goes after the base fields because createFromParcel reads it back after
        // baseCreateFromParcel.
        dest.writeString(name)
    }

    override fun equals(other: Any?): Boolean =
        other is MaterialLayoutInfo && other.id == id && other.packageName == packageName

    /**
     * Hashes the two fields equals compares. For example, id "12" with a null packageName gives
     * "12".hashCode() * 31 + 0.
     */
    override fun hashCode(): Int = id.hashCode() * 31 + (packageName?.hashCode() ?: 0)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialLayoutInfo> = object : Parcelable.Creator<MaterialLayoutInfo> {
            override fun createFromParcel(source: Parcel): MaterialLayoutInfo {
                val info = MaterialLayoutInfo()
                info.baseCreateFromParcel(source)
                info.name = source.readString()
                return info
            }

            override fun newArray(size: Int): Array<MaterialLayoutInfo?> = arrayOfNulls(size)
        }
    }
}
