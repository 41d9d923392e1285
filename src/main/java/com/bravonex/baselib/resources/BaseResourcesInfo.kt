package com.bravonex.baselib.resources

import android.os.Parcel
import android.os.Parcelable
import com.bravonex.baselib.config.ProStatus

/**
 * A downloadable store material (background, font, layout pack, ...). The fields are the store's
 * description of the item plus its local state:
 * archieveState 0 not downloaded, 2 valid on disk, 3 downloaded; lockState 0 unknown/locked,
 * 2 free, 3 unlocked for this user.
 */
abstract class BaseResourcesInfo(private val baseMaterialType: Int) : Parcelable {
    @JvmField var id: String = ""
    @JvmField var versionCode: Int = 0
    @JvmField var packageName: String? = null
    @JvmField var archivesUrl: String? = null
    @JvmField var archivesPath: String? = null
    @JvmField var price: String? = null
    @JvmField var localPrice: String? = null
    @JvmField var points: String? = null
    @JvmField var product_id: String? = null
    var valueType: Int = 0
    @JvmField var logoUrl: String? = null
    @JvmField var archivesSize: Int = 0
    @JvmField var type: Int = 0
    @JvmField var archieveState: Int = 0
    @JvmField var lockState: Int = 0
    @JvmField var archivesContent: Array<String?> = arrayOf()

    abstract val materialType: Int
    abstract val isNeedToPayMaterial: Boolean
    abstract val isNewResource: Boolean

    abstract fun getSavePath(): String?
    abstract fun getDecompressedPath(): String?
    abstract fun getResourceDisplayName(): String?
    abstract fun getResourceBannerUrl(): String?
    abstract fun isDownloadedToLocal(): Boolean
    abstract fun getResourceDownloadPath(): String?
    abstract fun addLocalResourceInfo(): Boolean
    abstract fun confirmArchiveValid(checkValue: Boolean): Int
    abstract fun deleteResourceInfo(): Boolean

    /** Records the download state and where the archive was stored. */
    fun setArchiveInfo(state: Int, path: String?) {
        archieveState = state
        archivesPath = path
    }

    override fun describeContents(): Int = 0

    /** Writes the base fields; subclasses append theirs after calling this. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(versionCode)
        dest.writeString(packageName)
        dest.writeString(archivesUrl)
        dest.writeString(archivesPath)
        dest.writeString(price)
        dest.writeString(localPrice)
        dest.writeString(points)
        dest.writeString(product_id)
        dest.writeInt(valueType)
        dest.writeString(logoUrl)
        dest.writeInt(archivesSize)
        dest.writeInt(type)
        dest.writeInt(archieveState)
        dest.writeInt(lockState)
        dest.writeStringArray(archivesContent)
    }

    /** Reads the base fields in writeToParcel's order. */
    fun baseCreateFromParcel(source: Parcel) {
        id = source.readString() ?: ""
        versionCode = source.readInt()
        packageName = source.readString()
        archivesUrl = source.readString()
        archivesPath = source.readString()
        price = source.readString()
        localPrice = source.readString()
        points = source.readString()
        product_id = source.readString()
        valueType = source.readInt()
        logoUrl = source.readString()
        archivesSize = source.readInt()
        type = source.readInt()
        archieveState = source.readInt()
        lockState = source.readInt()
        archivesContent = source.createStringArray()?.map { it as String? }?.toTypedArray() ?: arrayOf()
    }

    companion object {
        /** A material anyone may use without paying. */
        @JvmStatic
        fun isFreeMaterial(info: BaseResourcesInfo?): Boolean = info != null && !ResourceUtils.isPaidResource(info)

        /** The crown marks a paid material that this (non-premium) user has not unlocked. */
        @JvmStatic
        fun needToShowCrownIcon(info: BaseResourcesInfo?): Boolean {
            if (info == null || !info.isNeedToPayMaterial || ProStatus.isPro()) {
                return false
            }
            return ResourceUtils.isPaidResource(info) && !ResourceUtils.isUnlocked(info)
        }
    }
}
