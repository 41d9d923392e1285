/*
 * Describes one downloadable font: its text fields, its download progress and its Parcel form.
 * Adding and deleting go through the FontResourceManager singleton, while the download path and
 * the archive check go through FontPathUtils. CREATOR reads fields in the same order that
 * writeToParcel writes them. Equality treats null and empty strings alike.
 */
package com.bravonex.app.resources.font

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.release.TextTypefaceUtils
import com.bravonex.app.resources.DownloadableResource
import com.bravonex.app.store.ui.DetailPreviewDlgFragment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.dialogs.DialogShowCallback
import com.bravonex.baselib.resources.BaseResourcesInfo

class FontResourceInfo : BaseResourcesInfo, DownloadableResource, DialogShowCallback {

    override val materialType: Int
        get() = 5
    override fun getSavePath(): String? = null
    override fun getDecompressedPath(): String? = null
    override val isNeedToPayMaterial: Boolean
        get() = true
    override val isNewResource: Boolean
        get() = false
    override fun onDlgShow(activity: FragmentActivity?) {}
    var title: String? = null
    var fileName: String? = null
    var category: String? = null
    var designer: String? = null
    var sortOrder: Int = 0
    var tags: List<String>? = null

    override fun getFragmentTag(): String = DetailPreviewDlgFragment.TAG

    override fun describeContents(): Int {
        return 0
    }

    constructor() : super(11)

    var downloadProgress: Int = -1

    /**
     * Only an exact 100 counts as downloaded, so the default of -1 and any partial value do not.
     */
    override fun isDownloadedToLocal(): Boolean {
        return downloadProgress == 100
    }

    override fun deleteResourceInfo(): Boolean {
        return FontResourceManager.getOrCreateInstance().deleteResource(this)
    }

    override fun addLocalResourceInfo(): Boolean {
        return FontResourceManager.getOrCreateInstance().addResource(this)
    }

    /**
     * Builds the banner address by appending logoUrl to a fixed base address.
     */
    override fun getResourceBannerUrl(): String {
        return "https://media.fontstore.example/fonts/$logoUrl"
    }

    override fun getResourceDownloadPath(): String {
        return FontPathUtils.getFontFilePath(this)
    }

    /**
     * Uses the category, not the title, as the display name, so a font with no category shows as
     * an empty string.
     */
    override fun getResourceDisplayName(): String {
        return getCategoryOrEmpty()
    }

    /**
     * Checks the font file path and returns 1 for a missing file, 5 for a missing listed file,
     * or 2 otherwise.
     */
    override fun confirmArchiveValid(isForce: Boolean): Int {
        return FontPathUtils.checkArchiveState(versionCode, getResourceDownloadPath(), this.archivesContent)
    }

    companion object FontResourceInfoCompanion {
        private val fontDirectory: String

        init {
            val fm = TextTypefaceUtils.getInstance(TheApplication.getAppContext().applicationContext)
            fontDirectory = fm.fontDirectory
        }
        @JvmField val CREATOR: Parcelable.Creator<FontResourceInfo> = object : Parcelable.Creator<FontResourceInfo> {
            override fun createFromParcel(source: Parcel): FontResourceInfo {
                var fontInfo = FontResourceInfo()
                // Reads the base fields first and then the font fields in exactly the order
                // writeToParcel writes them; changing only one side shifts every later read.
                fontInfo.baseCreateFromParcel(source)
                fontInfo.title = source.readString()
                fontInfo.fileName = source.readString()
                fontInfo.category = source.readString()
                fontInfo.designer = source.readString()
                fontInfo.sortOrder = source.readInt()
                // Paired with writeStringList, so a null tags list comes back as null and an empty
                // one comes back empty.
                fontInfo.tags = source.createStringArrayList()
                fontInfo.logoUrl = source.readString()

                return fontInfo
            }

            override fun newArray(size: Int): Array<FontResourceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun getCategoryOrEmpty(): String {
        return category ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val otherFontInfo = other as FontResourceInfo

        // Each string pair is compared with null mapped to "", so a null title equals an empty
        // one; tags, logoUrl and downloadProgress play no part.
        if ((title ?: "") != (otherFontInfo.title ?: "")) {
            return false
        }

        if ((fileName ?: "") != (otherFontInfo.fileName ?: "")) {
            return false
        }

        if ((category ?: "") != (otherFontInfo.category ?: "")) {
            return false
        }

        if ((designer ?: "") != (otherFontInfo.designer ?: "")) {
            return false
        }

        return sortOrder == otherFontInfo.sortOrder
    }

    override fun hashCode(): Int {
        // Uses only fileName and sortOrder, which equals also compares, so equal fonts hash alike;
        // a null fileName hashes to 0, the same as "". For example, null and 3 give 31 * 0 + 3 =
        // 3.
        var result: Int = fileName?.hashCode() ?: 0
        result = 31 * result + sortOrder
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base fields go first so that baseCreateFromParcel in CREATOR can read them before
        // the font fields.
        super.writeToParcel(dest, flags)
        dest.writeString(title)
        dest.writeString(fileName)
        dest.writeString(category)
        dest.writeString(designer)
        dest.writeInt(sortOrder)
        dest.writeStringList(tags)
        dest.writeString(logoUrl)
    }
}
