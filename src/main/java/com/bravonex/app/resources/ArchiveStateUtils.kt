package com.bravonex.app.resources

import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import com.bravonex.app.resources.bg.BeijingResourceManager
import com.bravonex.baselib.resources.BaseResourcesInfo
import java.io.File

/**
 * Recomputes a downloaded material's archive state from the disk: 2 when its unpacked folder
 * holds every listed file, 0 otherwise.
 */
object ArchiveStateUtils {
    const val STATE_NONE = 0
    const val STATE_VALID = 2

    @JvmStatic
    fun getArchiveState(info: BaseResourcesInfo, checkIntegrity: Boolean): Int {
        val dir = info.archivesPath?.let { File(it) } ?: return STATE_NONE
        if (!dir.isDirectory) return STATE_NONE
        if (checkIntegrity || info.archivesContent.isNotEmpty()) {
            for (name in info.archivesContent) {
                if (name != null && !File(dir, name).exists()) return STATE_NONE
            }
        }
        return STATE_VALID
    }

    /** Stores the recomputed state in the material and in its manager's saved list. */
    @JvmStatic
    fun updateArchiveState(info: BaseResourcesInfo) {
        info.archieveState = getArchiveState(info, false)
        if (info is BeiJingResourcesInfo) {
            BeijingResourceManager.getInstance().saveDownloadedList()
        }
    }
}
