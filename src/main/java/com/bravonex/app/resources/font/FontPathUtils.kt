/*
 * Builds font file paths and works out archive state codes for font resources. getFontFilePath
 * joins the TextTypefaceUtils font directory with a resource's file name, and checkArchiveState
 * tests that path and then each listed entry under it.
 */
package com.bravonex.app.resources.font

import com.bravonex.app.release.TextTypefaceUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.resources.ResourceUtils
import java.io.File

class FontPathUtils {

    companion object FontPathUtilsCompanion {
        // Returns 1 when the path (a font file or a folder) is missing, 5 when a listed file is
        // missing, 2 otherwise
        fun checkArchiveState(versionCode: Int, archivePath: String, elements: Array<String?>): Int {
            val rootFolder = File(archivePath)
            if (rootFolder.exists()) {
                // Null entries are skipped, so an empty or all-null list yields 2 whenever the
                // path exists.
                for (file in elements.filterNotNull()) {
                    if (!ResourceUtils.hasFile(archivePath, file)) {
                        return 5
                    }
                }
                return 2
            }
            return 1
        }

        fun getFontFilePath(fontInfo: FontResourceInfo): String {
            val fm = TextTypefaceUtils.getInstance(TheApplication.getAppContext().applicationContext)
            // For a fontDirectory of "/x/fonts" and a fileName of "a.ttf" the result is
            // "/x/fonts/a.ttf"; a null fileName appends the text "null".
            return fm.fontDirectory + File.separator + fontInfo.fileName
        }
    }
}
