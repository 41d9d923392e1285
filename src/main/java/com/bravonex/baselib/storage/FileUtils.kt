package com.bravonex.baselib.storage

import java.io.File

/** Folders of downloaded files. */
object FileUtils {
    /** The folder downloads are saved in, created when missing (ends with a separator). */
    @JvmStatic
    fun downloadDir(): String {
        val dir = File(StorageUtils.getRootPath(), "download")
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
