/*
 * Turns a GridItemInfo into a parcelable resource record. The secondary constructor copies the
 * item's id, price, points, download and lock state into base-class fields. When the item has
 * preview info, it also builds two parallel lists of numbered PNG names: one from the decoded base
 * name and one from the item's URL path. Save and decompress paths are null, and the download path
 * is built from the product id under the storage root. writeToParcel and
 * GridResourceCreator.readInfo must keep the same order: base fields, the serialized item, then
 * the page-name array. layoutId is not written but is re-read from the restored item.
 */
package com.bravonex.baselib.resources

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bravonex.app.grids.GridItemInfo
import com.bravonex.baselib.storage.StorageUtils
import com.bravonex.baselib.util.PriceUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

class PackGridResourceInfo : BaseResourcesInfo {
    /**
     * Set only by the GridItemInfo constructor or by readInfo; reading it before either runs
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var item : GridItemInfo
    lateinit var layoutId : String
    /**
     * Local page file names; stays empty unless the preview info reports at least one frame and a
     * non-empty base name.
     */
    private var mPageFileList = arrayOf<String>()

    constructor(value: GridItemInfo) : this() {
        item = value
        id = item.getId().toString()
        versionCode = item.getVersionCode()
        packageName = item.getPackageName()
        archivesUrl =
            if (TextUtils.isEmpty(item.getArchivesUrl())) "" else item.getArchivesUrl()
        price = item.getPrice().toString()
        localPrice = PriceUtils.getLocalPrice(price)

        // points falls back to "" when reading it from the item throws.
        points = ""
        try{
             points = item.getPoints().toString()
        }catch (e:Exception){

        }
        product_id = item.getProductId()
        layoutId = item.getLayoutId()
        valueType = item.getValueType()
        logoUrl = if (TextUtils.isEmpty(item.getLogoUrl())) null else item.getLogoUrl()
        archivesSize = item.getArchivesSize()

        // Only typeFlag 1 changes type, mapping it to 2; other flags keep the base-class default.
        if (item.getTypeFlag() == 1) {
            type = 2
        }

        if (item.getDownloadState() == 1) {
            archieveState = 3 //已下载成功
        }

        // Runs after the id, product and value fields are filled, since ResourceUtils receives
        // this object. Unlocked gives 3; otherwise valueType 0 gives 2, and any other case leaves
        // lockState untouched.
        if (ResourceUtils.isUnlocked(this)) {
            lockState = 3
        } else if (valueType == 0) {
            lockState = 2
        }

        val fileNameSet = item.getPreviewInfo()
        if (fileNameSet != null) {
            val cover_frame_size = fileNameSet.getFrameCount()
            var cover_frame_name = fileNameSet.getBaseUrl()
            var url_path_name = item.getUrlPath()

            if (cover_frame_size > 0 && !TextUtils.isEmpty(cover_frame_name)) {
                try {
                    // If decoding fails, the raw name is kept and the loop still runs.
                    cover_frame_name = URLDecoder.decode(cover_frame_name, "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                // Both arrays get one slot per frame, so index i in each refers to the same page.
                archivesContent = arrayOfNulls(cover_frame_size)
                mPageFileList = Array(cover_frame_size) { "" }
                //拓展包名格式 {pack_name}01.png，{pack_name}02.png...{pack_name}09.png
                for (i in 0 until cover_frame_size) {
                    // Numbering starts at 1 and is zero-padded to two digits. With base "pack" and
                    // 12 frames, i=0 gives "pack01.png", i=8 gives "pack09.png" and i=9 gives
                    // "pack10.png".
                    val file_number =
                        if (i < 9) "%s%02d.png" else "%s%d.png"
                    mPageFileList[i] = String.format(
                        Locale.US,
                        file_number, cover_frame_name,
                        i + 1
                    )
                    // The same numbering is applied to the item's URL path to form the archive
                    // content entries.
                    archivesContent[i] = String.format(
                        Locale.US,
                        file_number, url_path_name, i + 1
                    )
                }
            }
        }
    }

    override val materialType: Int
        get() = 6

    override fun getSavePath() : String? {
        return null
    }

    override fun getDecompressedPath() : String? {
        return null
    }

    override fun getResourceDisplayName() : String? {
        return item?.getName()
    }

    override fun getResourceBannerUrl() : String? {
        return item?.getBannerUrl()
    }

    override val isNeedToPayMaterial: Boolean
        get() = true

    override val isNewResource: Boolean
        get() = false

    override fun isDownloadedToLocal(): Boolean {
        // Uses the same state value 1 that the constructor maps to archieveState 3.
        return item.getDownloadState() == 1
    }

    override fun getResourceDownloadPath(): String {
        // Example: root "/r" and file name "f" give "/r/.Template/content/f/".
        val fileName = StorageUtils.getFileName(item.getProductId());
        val rootPath = StorageUtils.getRootPath() + "/.Template/content/";
        return rootPath + fileName + "/";
    }
    /**
     * These three return fixed results and do no storage work.
     */
    override fun addLocalResourceInfo() = true
    override fun confirmArchiveValid(checkValue: Boolean) = 1
    override fun deleteResourceInfo() = true

    fun getPageFileList () : List<String> {
        // Returns a list view backed by the current array; readInfo replaces the array rather than
        // filling it.
        return mPageFileList.asList()
    }

    /**
     * Base-class state, then the item and the page list; layoutId is the item's.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Changing this order breaks readInfo, which reads the fields back in the same sequence.
        super.writeToParcel(dest, flags)
        dest.writeSerializable(item)
        dest.writeStringArray(mPageFileList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passes 6 to the base class, the same value materialType reports.
     */
    constructor() : super(6)

    companion object {

        // @JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism
        // requires.
        @JvmField
        val CREATOR: Parcelable.Creator<PackGridResourceInfo> = GridResourceCreator()
    }

    class GridResourceCreator : Parcelable.Creator<PackGridResourceInfo> {

        /**
         * Declared nullable, but readInfo either returns an instance or throws.
         */
        override fun createFromParcel(source: Parcel): PackGridResourceInfo? {
            return readInfo(source)
        }

        override fun newArray(size: Int): Array<PackGridResourceInfo?> {
            return newInfoArray(size)
        }

        /**
         * Restores base fields, then the item, layoutId and the page list.
         */
        fun readInfo(source: Parcel): PackGridResourceInfo{
            val res = PackGridResourceInfo()
            res.baseCreateFromParcel(source)
            // The cast fails if the parcel was not written by writeToParcel in the expected order.
            res.item = source.readSerializable() as GridItemInfo
            res.layoutId = res.item.getLayoutId()
            res.mPageFileList = source.createStringArray()!!
            return res
        }

        fun newInfoArray(size: Int): Array<PackGridResourceInfo?>{
            return arrayOfNulls(size)
        }
    }
}
