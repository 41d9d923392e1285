/*
 * Manages downloaded layout packages as a singleton on top of BaseResourceManager and fills its
 * list from a JSON info file. If the base class has no list yet, construction calls loadLayouts.
 * loadLayouts parses the file with Gson and keeps only the entries whose package folder exists,
 * and later loadResourceList calls return that cached list. Archive checks recompute a state code
 * through StickerUtils and store it on the info. clearInstance drops the singleton, so the next
 * getOrCreateInstance builds a fresh manager that loads again.
 */
package com.bravonex.app.resources.layout

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravonex.app.release.model.MaterialLayoutInfo
import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.app.resources.sticker.StickerUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.io.FileUtils
import com.bravonex.baselib.resources.BaseResourceManager
import com.bravonex.baselib.resources.ResourceUtils
import java.io.File
import java.util.LinkedList

class LayoutResourceManager : BaseResourceManager<MaterialLayoutInfo>(LayoutResourceType.getType()) {
    private val actionStickerDownloaded = "ACTION_STICKER_DOWNLOADED"
    private val actionStickerDelete = "ACTION_STICKER_DELETE"
    private val extraProcName = "EXTRA_PROC_NAME"

    private val layoutInfoKey = "layout_info"
    private val checkCycleKey = "layout_check_cycle"
    private val unlockFileKey = "layout_unlock_file"
    private val layoutKey = "layout"

    // After the keys, which getInfoFile reads.
    init {
        if (resourceList == null) {
            loadLayouts(false)
        }
    }

    override val urlTemplate: String
        get() = StickerUtils.urlTemplate

    override fun deleteResource(packageInfo: MaterialLayoutInfo): Boolean {
        return super.deleteResource(packageInfo)
    }

    override fun isArchiveValid(packageInfo: MaterialLayoutInfo, checkArchiveIntegrity: Boolean): Boolean {
        // Writes the recomputed code back onto the info before testing it, so callers see the
        // fresh state; only code 2 counts as valid.
        packageInfo.archieveState = StickerUtils.checkArchiveState(packageInfo.versionCode, getResourcePath(packageInfo), packageInfo.archivesContent)
        return packageInfo.archieveState == 2
    }

    override fun addResource(packageInfo: MaterialLayoutInfo): Boolean {
        return super.addResource(packageInfo)
    }

    override fun getResourcePath(packageInfo: MaterialLayoutInfo): String {
        return ResourcePathHelper.getResourceRoot(packageInfo) + packageInfo.packageName + File.separator
    }

    override fun getInfoFile(sortType: Int): File {
        // For sortType 1 this resolves to "layout_info1" in the app's private files directory.
        return TheApplication.getApplication().getFileStreamPath(layoutInfoKey + sortType)
    }


    private fun loadLayouts(isUpdateArchiveState: Boolean): LinkedList<MaterialLayoutInfo>? {
        if (getCurrentInfoFile() == null) {
            return null
        }

        // The second null test inside the lock keeps two threads from parsing the file twice; once
        // the list is set, it is returned without reading the file again.
        if (resourceList == null) {
            synchronized(this) {
                if (resourceList == null) {
                    val stickerContent = FileUtils.readString(getCurrentInfoFile(), "UTF-8")
                    if (TextUtils.isEmpty(stickerContent)) {
                        return null
                    }

                    var newStickerList: List<MaterialLayoutInfo>? = null
                    try {
                        newStickerList = Gson().fromJson(stickerContent, object : TypeToken<List<MaterialLayoutInfo>>() {}.type)
                    } catch (e: Exception) {
                        Log.e("StickerResourceManager", "cannot parse download file from JSON!!! Try to re-construct the file...")
                        // A parse failure leaves the list null. When isUpdateArchiveState is true,
                        // rebuildResourceList calls loadLayouts(false) again on the same thread,
                        // which the reentrant lock allows. That call reads and parses the file
                        // again, and if parsing fails a second time it stops without calling back.
                        if (isUpdateArchiveState) {
                            rebuildResourceList()
                        }
                    }

                    if (newStickerList != null) {
                        resourceList = LinkedList<MaterialLayoutInfo>()
                        Logger.log("" + newStickerList!!.size)

                        // Entries without a package folder are dropped: if the file lists three
                        // layouts and one folder is gone, the list holds two.
                        for (newStickerInfo in newStickerList) {
                            if (isLayoutFolderPresent(newStickerInfo, false)) {
                                resourceList?.add(newStickerInfo)
                            }
                        }
                    }
                }
            }
        }

        return resourceList
    }

    public override fun loadResourceList(): LinkedList<MaterialLayoutInfo>? {
        return loadLayouts(true)
    }


    override val packageCheckCycleKey: String
        get() = checkCycleKey

    /**
     * Only reloads while resourceList is still null; once a list is cached, this call changes
     * nothing.
     */
    override fun rebuildResourceList() {
        loadLayouts(false)
    }

    override fun getPackageKey(): String {
        return layoutKey
    }

    /**
     * Builds the same path as getResourcePath: the resource root, then packageName, then a
     * separator.
     */
    fun getLayoutFolder(layoutInfo: MaterialLayoutInfo): String {
        return ResourcePathHelper.getResourceRoot(layoutInfo) + layoutInfo.packageName + File.separator
    }

    /**
     * Clears the shared instance, not this object's list; the next getOrCreateInstance constructs
     * a new manager, and its init loads the list again from the info file.
     */
    fun clearInstance() {
        instance = null
    }

    companion object LayoutManagerCompanion {

        private var instance: LayoutResourceManager? = null
        val layoutDirectory = ResourceUtils.rootDirectory + "/.layout/"

        @JvmStatic
        fun getOrCreateInstance(): LayoutResourceManager {
            if (instance == null) {
                synchronized(LayoutResourceManager::class.java) {
                    if (instance == null) {
                        instance = LayoutResourceManager()
                    }
                }
            }
            return instance!!
        }
    }
    fun containsLayoutId(id: Int): Boolean {
        synchronized(this) {
            // Loads the list on demand and stores it back into resourceList. Matching is by
            // string, so id 42 matches "42" but not "042".
            resourceList = loadResourceList()
            if (resourceList == null) {
                return false
            }
            for (info in resourceList!!) {
                if (id.toString() == info.id) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * A null info yields false. The folder is the one downloads unpack into (getLayoutFolder).
     */
    fun isLayoutFolderPresent(layoutInfo: MaterialLayoutInfo?, verbose: Boolean): Boolean {
        if (layoutInfo == null) {
            return false
        }

        val layoutFolderPath = getLayoutFolder(layoutInfo)
        if (!FileUtils.exists(layoutFolderPath, true)) {
            return false
        } else if (!verbose) {
            return true
        }

        return false
    }

}
