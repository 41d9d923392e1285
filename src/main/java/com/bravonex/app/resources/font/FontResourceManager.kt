/*
 * Provides the singleton manager for font resources on top of BaseResourceManager, supplying its
 * keys, info file and resource path. It never loads or rebuilds a list itself: loadResourceList
 * returns the base class's current list as is, and validity comes from the stored archive state.
 */
package com.bravonex.app.resources.font

import com.bravonex.app.resources.ResourcePathHelper
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.resources.BaseResourceManager
import com.bravonex.baselib.resources.ResourceUtils
import java.io.File
import java.util.LinkedList

class FontResourceManager : BaseResourceManager<FontResourceInfo>(FontResourceType.getType()) {
    private val layoutInfoKey = "font_info"
    private val checkCycleKey = "font_check_cycle"
    private val layoutKey: String = "font"

    override fun isArchiveValid(packageInfo: FontResourceInfo, checkArchiveIntegrity: Boolean): Boolean {
        // Does not recheck any files; it trusts the archieveState already stored, where 2 is the
        // valid code.
        return packageInfo.archieveState == 2
    }

    override fun getResourcePath(packageInfo: FontResourceInfo): String? {
        return ResourcePathHelper.getResourceRoot(packageInfo) + packageInfo.packageName + File.separator
    }

    public override fun loadResourceList(): LinkedList<FontResourceInfo>? {
        return resourceList
    }

    override fun getInfoFile(sortType: Int): File {
        // With sortType 0 this opens "font_info0" in the app's private files directory.
        return TheApplication.getApplication().getFileStreamPath(layoutInfoKey + sortType)
    }

    override val packageCheckCycleKey: String
        get() = checkCycleKey

    override fun rebuildResourceList() {}


    override fun getPackageKey(): String {
        return layoutKey
    }

    companion object FontManagerCompanion {
        private val fontDirectory = "${ResourceUtils.rootDirectory}/.Fonts/"
        private var instance: FontResourceManager? = null
        /**
         * The second null test inside the lock stops two threads that both saw null from creating
         * two managers.
         */
        fun getOrCreateInstance(): FontResourceManager {
            if (instance == null) {
                synchronized(FontResourceManager::class.java) {
                    if (instance == null) {
                        instance = FontResourceManager()
                    }
                }
            }
            return instance!!
        }
    }

    override val urlTemplate: String?
        get() = null
}
