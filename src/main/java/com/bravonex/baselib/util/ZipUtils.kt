package com.bravonex.baselib.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Unpacks zip archives. */
object ZipUtils {
    /**
     * Unpacks the zip read from input into outDir. Entries that would land outside outDir are
     * refused. True when the whole archive was unpacked.
     */
    @JvmStatic
    fun unzip(input: InputStream, outDir: String): Boolean {
        val base = File(outDir).canonicalFile
        try {
            ZipInputStream(input).use { zip ->
                var entry = zip.nextEntry
                var count = 0
                while (entry != null) {
                    val target = File(base, entry.name).canonicalFile
                    if (!target.path.startsWith(base.path + File.separator)) {
                        return false
                    }
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { out -> zip.copyTo(out) }
                    }
                    count++
                    entry = zip.nextEntry
                }
                return count > 0
            }
        } catch (e: IOException) {
            return false
        }
    }
}
