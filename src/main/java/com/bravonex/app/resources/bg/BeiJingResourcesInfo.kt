package com.bravonex.app.resources.bg

import android.os.Parcel
import android.os.Parcelable
import com.bravonex.app.resources.ArchiveStateUtils
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils

/**
 * A background pack from the store. bgType 1 is a tiled pattern, other values whole images;
 * previewUrl holds one preview per image of the pack.
 */
class BeiJingResourcesInfo : BaseResourcesInfo(TYPE) {
    @JvmField var bgType: Int = 0
    @JvmField var previewUrl: Array<String?>? = null

    override val materialType: Int
        get() = TYPE
    override val isNeedToPayMaterial: Boolean
        get() = ResourceUtils.isPaidResource(this)
    override val isNewResource: Boolean
        get() = false

    fun getLockState(): Int = lockState

    override fun getSavePath(): String? = ResourcePathHelper.getArchivePath(this)

    override fun getDecompressedPath(): String? = ResourcePathHelper.getResourceDirectory(this)

    override fun getResourceDisplayName(): String? = packageName

    override fun getResourceBannerUrl(): String? = logoUrl

    override fun isDownloadedToLocal(): Boolean = archieveState == 2 || archieveState == 3

    override fun getResourceDownloadPath(): String? = getSavePath()

    override fun addLocalResourceInfo(): Boolean = BeijingResourceManager.getInstance().addDownloaded(this)

    override fun confirmArchiveValid(checkValue: Boolean): Int = ArchiveStateUtils.getArchiveState(this, checkValue)

    override fun deleteResourceInfo(): Boolean = BeijingResourceManager.getInstance().removeDownloaded(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(bgType)
        dest.writeStringArray(previewUrl)
    }

    /** Packs are the same when their package names are. */
    override fun equals(other: Any?): Boolean =
        other is BeiJingResourcesInfo && other.packageName == packageName

    override fun hashCode(): Int = packageName?.hashCode() ?: 0

    companion object {
        const val TYPE = 4

        @JvmField
        val CREATOR: Parcelable.Creator<BeiJingResourcesInfo> = object : Parcelable.Creator<BeiJingResourcesInfo> {
            override fun createFromParcel(source: Parcel): BeiJingResourcesInfo {
                val info = BeiJingResourcesInfo()
                info.baseCreateFromParcel(source)
                info.bgType = source.readInt()
                info.previewUrl = source.createStringArray()?.map { it as String? }?.toTypedArray()
                return info
            }

            override fun newArray(size: Int): Array<BeiJingResourcesInfo?> = arrayOfNulls(size)
        }
    }
}
