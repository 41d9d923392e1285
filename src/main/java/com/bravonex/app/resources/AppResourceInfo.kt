package com.bravonex.app.resources

import com.bravonex.baselib.resources.BaseResourcesInfo

/**
 * A material of the app itself (sticker packs...): a store material whose archive is kept
 * unpacked in its own folder (see ResourcePathHelper.getArchivePath(AppResourceInfo)).
 */
abstract class AppResourceInfo(materialType: Int) : BaseResourcesInfo(materialType)
