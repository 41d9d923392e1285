/*
 * Describes a background pack from the store and plugs it into the shared material code: paths
 * come from ResourcePathHelper, archive checks from ArchiveStateUtils, and the downloaded list is
 * kept by BeijingResourceManager. onDlgShow opens the detail dialog for the pack, registering a
 * finished download and handing a chosen pack back to the calling activity. The pack travels
 * between screens as a Parcelable whose own fields follow the base fields, and two packs count as
 * the same when their package names match.
 */
package com.bravonex.app.resources.bg

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.resources.ArchiveStateUtils
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.app.store.ui.BaseDetailDialog
import com.bravonex.app.store.ui.DetailPreviewDlgFragment
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.dialogs.DialogShowCallback
import com.bravonex.baselib.report.material.MaterialReportHelper
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils

/**
 * A background pack from the store. bgType 1 is a tiled pattern, other values whole images;
 * previewUrl holds one preview per image of the pack.
 */
class BeiJingResourcesInfo : BaseResourcesInfo(TYPE), DialogShowCallback {
    @JvmField var bgType: Int = 0
    @JvmField var previewUrl: Array<String?>? = null

    override val materialType: Int
        get() = TYPE
    override val isNeedToPayMaterial: Boolean
        get() = ResourceUtils.isPaidResource(this)
    override val isNewResource: Boolean
        get() = false

    fun getLockState(): Int = lockState

    /**
     * Resolves to the BaseResourcesInfo overload, giving <root>/materials/4/<package>.zip.
     */
    override fun getSavePath(): String? = ResourcePathHelper.getArchivePath(this)

    /**
     * The unpacked folder beside the archive: <root>/materials/4/<package>/.
     */
    override fun getDecompressedPath(): String? = ResourcePathHelper.getResourceDirectory(this)

    override fun getResourceDisplayName(): String? = packageName

    override fun getResourceBannerUrl(): String? = logoUrl

    /**
     * 2 is the state ArchiveStateUtils gives a folder that holds every listed file; 3 also counts
     * as downloaded.
     */
    override fun isDownloadedToLocal(): Boolean = archieveState == 2 || archieveState == 3

    override fun getResourceDownloadPath(): String? = getSavePath()

    override fun addLocalResourceInfo(): Boolean = BeijingResourceManager.getInstance().addDownloaded(this)

    /**
     * Returns 2 when the unpacked folder exists and holds every listed file, else 0.
     */
    override fun confirmArchiveValid(checkValue: Boolean): Int = ArchiveStateUtils.getArchiveState(this, checkValue)

    override fun deleteResourceInfo(): Boolean = BeijingResourceManager.getInstance().removeDownloaded(this)

    override fun getFragmentTag(): String = DetailPreviewDlgFragment.TAG

    /**
     * Shows the pack's download dialog (for MainProcessDialogActivity): a download joins the
     * downloaded packs, and "use" returns the pack to the activity's caller.
     */
    override fun onDlgShow(activity: FragmentActivity?) {
        activity ?: return
        val adapter = ResourceDetailAdapter<BaseResourcesInfo>(activity)
        adapter.setData(listOf(this))
        // A reward ad loader is passed only from MainProcessDialogActivity; from any other
        // activity it is null.
        val rewardAd = (activity as? MainProcessDialogActivity)?.getAdLoader()
        val dialog = DetailPreviewDlgFragment.newInstance(this, MaterialReportHelper.getSource(this), 3, adapter, rewardAd,
            object : BaseDetailDialog.DownloadCallback<BaseResourcesInfo> {
                override fun onDownloadFinished(info: BaseResourcesInfo, archivePath: String?) {
                    archivePath ?: return
                    if (info is BeiJingResourcesInfo) {
                        // Marks the pack valid (state 2) at the new path before it joins the
                        // manager's downloaded list.
                        info.setArchiveInfo(2, archivePath)
                        BeijingResourceManager.getInstance().addDownloaded(info)
                    }
                }

                override fun onUseResource(info: BaseResourcesInfo?) {
                    info ?: return
                    // The pack goes back as a Parcelable under extra_resource_info, and the
                    // activity closes.
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("extra_resource_info", info))
                    activity.finish()
                }
            })
        FragmentUtils.showDialog(activity.supportFragmentManager, dialog, fragmentTag)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields first, then bgType and previewUrl; createFromParcel must read them in the
        // same order or every later field is misread.
        super.writeToParcel(dest, flags)
        dest.writeInt(bgType)
        dest.writeStringArray(previewUrl)
    }

    /** Packs are the same when their package names are. */
    override fun equals(other: Any?): Boolean =
        other is BeiJingResourcesInfo && other.packageName == packageName

    /**
     * Matches equals by package name; a null name hashes to 0.
     */
    override fun hashCode(): Int = packageName?.hashCode() ?: 0

    companion object {
        const val TYPE = 4

        @JvmField
        val CREATOR: Parcelable.Creator<BeiJingResourcesInfo> = object : Parcelable.Creator<BeiJingResourcesInfo> {
            override fun createFromParcel(source: Parcel): BeiJingResourcesInfo {
                val info = BeiJingResourcesInfo()
                info.baseCreateFromParcel(source)
                info.bgType = source.readInt()
                // A null array stays null; the mapping only widens the element type to String?.
                info.previewUrl = source.createStringArray()?.map { it as String? }?.toTypedArray()
                return info
            }

            override fun newArray(size: Int): Array<BeiJingResourcesInfo?> = arrayOfNulls(size)
        }
    }
}
