package com.bravonex.app.resources

import com.bravonex.app.resources.sticker.StickerInfo
import com.bravonex.app.resources.sticker.StickerUtils
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils
import java.io.File

/**
 * Where materials live on disk: one folder per material type under the resource root, holding
 * each package's archive (<package>.zip) and its unpacked folder (<package>/). Sticker packs live
 * where the sticker lists look for them (StickerUtils.getStickerDir).
 */
object ResourcePathHelper {

    @JvmStatic
    fun getResourceRoot(info: BaseResourcesInfo): String =
        ResourceUtils.rootDirectory + File.separator + "materials" + File.separator + info.materialType + File.separator

    @JvmStatic
    fun getArchivePath(info: BaseResourcesInfo): String =
        if (info is StickerInfo) getResourceDirectory(info).trimEnd('/') + ".zip"
        else getResourceRoot(info) + info.packageName + ".zip"

    /** An app material is kept unpacked: its archive path is its folder. */
    @JvmStatic
    fun getArchivePath(info: AppResourceInfo): String = getResourceDirectory(info)

    @JvmStatic
    fun getResourceDirectory(info: BaseResourcesInfo): String =
        if (info is StickerInfo) StickerUtils.getStickerDir(info)
        else getResourceRoot(info) + info.packageName + File.separator
}
