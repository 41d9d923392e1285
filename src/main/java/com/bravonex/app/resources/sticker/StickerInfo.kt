/*
 * Models one sticker pack for the resource store and the editor. Downloading, adding and deleting
 * go through StickerDownloadManager and StickerUtils, file locations through ResourcePathHelper,
 * and paid status through ResourceUtils. Two packs are equal when their id and packageName match,
 * and StickerList's duplicate check relies on that. In the parcel form the base fields come first,
 * then this class's five fields, written and read back in the same order.
 */
package com.bravonex.app.resources.sticker

import android.os.Parcel
import android.os.Parcelable
import com.bravonex.app.resources.AppResourceInfo
import com.bravonex.app.resources.ArchiveStateUtils
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.baselib.resources.ResourceUtils

/**
 * A sticker pack. Downloaded packs come from the store (archivesUrl, previewUrl, archivesContent
 * naming the files of the pack); built-in ones carry their drawables in icons. stickerBg is the
 * background colour of the pack's preview.
 */
class StickerInfo() : AppResourceInfo(TYPE) {
    @JvmField var name: String? = null
    @JvmField var stickerBg: Int = 0
    @JvmField var iconRes: Int = 0
    @JvmField var icons: IntArray? = null
    @JvmField var previewUrl: Array<String?>? = null

    /**
     * Builds a built-in pack: color becomes stickerBg, and the drawables come from iconRes and
     * icons.
     */
    constructor(id: String, name: String?, packageName: String?, color: Int, iconRes: Int, icons: IntArray?) : this() {
        this.id = id
        this.name = name
        this.packageName = packageName
        this.stickerBg = color
        this.iconRes = iconRes
        this.icons = icons
    }

    override val materialType: Int
        get() = TYPE
    override val isNeedToPayMaterial: Boolean
        get() = ResourceUtils.isPaidResource(this)
    override val isNewResource: Boolean
        get() = false

    fun getLockState(): Int = lockState

    fun setLockState(state: Int) {
        lockState = state
    }

    /**
     * Falls back to packageName when name is null, so a pack without a name still shows a label.
     */
    fun getDisplayName(): String? = name ?: packageName

    override fun getSavePath(): String? = ResourcePathHelper.getArchivePath(this)

    override fun getDecompressedPath(): String? = ResourcePathHelper.getResourceDirectory(this)

    override fun getResourceDisplayName(): String? = getDisplayName()

    override fun getResourceBannerUrl(): String? = logoUrl

    override fun isDownloadedToLocal(): Boolean = StickerDownloadManager.getInstance().isDownloaded(this)

    override fun getResourceDownloadPath(): String? = getDecompressedPath()

    override fun addLocalResourceInfo(): Boolean = StickerDownloadManager.getInstance().addSticker(this)

    override fun confirmArchiveValid(checkValue: Boolean): Int = ArchiveStateUtils.getArchiveState(this, checkValue)

    /**
     * The pack is removed from the manager's list first. The result reports only whether
     * StickerUtils deleted it.
     */
    override fun deleteResourceInfo(): Boolean {
        StickerDownloadManager.getInstance().removeSticker(this)
        return StickerUtils.deleteSticker(this)
    }

    /**
     * The field order here must match createFromParcel, after the base class's own fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeInt(stickerBg)
        dest.writeInt(iconRes)
        dest.writeIntArray(icons)
        dest.writeStringArray(previewUrl)
    }

    /** Packs are the same when their ids and package names are. */
    override fun equals(other: Any?): Boolean =
        other is StickerInfo && other.id == id && other.packageName == packageName

    /**
     * Uses the same two fields as equals, so equal packs get equal hashes in sets and maps.
     */
    override fun hashCode(): Int = id.hashCode() * 31 + (packageName?.hashCode() ?: 0)

    companion object {
        const val TYPE = 1

        @JvmField
        val CREATOR: Parcelable.Creator<StickerInfo> = object : Parcelable.Creator<StickerInfo> {
            override fun createFromParcel(source: Parcel): StickerInfo {
                val info = StickerInfo()
                // Reads the base fields first because writeToParcel writes them first.
                info.baseCreateFromParcel(source)
                info.name = source.readString()
                info.stickerBg = source.readInt()
                info.iconRes = source.readInt()
                info.icons = source.createIntArray()
                // createStringArray gives elements of a non-null type, and the map widens them to
                // fit previewUrl.
                info.previewUrl = source.createStringArray()?.map { it as String? }?.toTypedArray()
                return info
            }

            override fun newArray(size: Int): Array<StickerInfo?> = arrayOfNulls(size)
        }
    }
}
