package com.bravonex.app.resources

import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils
import java.io.File

/**
 * Where materials live on disk: one folder per material type under the resource root, holding
 * each package's archive (<package>.zip) and its unpacked folder (<package>/).
 */
object ResourcePathHelper {

    @JvmStatic
    fun getResourceRoot(info: BaseResourcesInfo): String =
        ResourceUtils.rootDirectory + File.separator + "materials" + File.separator + info.materialType + File.separator

    @JvmStatic
    fun getArchivePath(info: BaseResourcesInfo): String = getResourceRoot(info) + info.packageName + ".zip"

    @JvmStatic
    fun getResourceDirectory(info: BaseResourcesInfo): String = getResourceRoot(info) + info.packageName + File.separator
}
