package com.bravonex.app.resources

/**
 * A store material that can be downloaded, checked on disk and registered locally.
 */
interface DownloadableResource {
    fun isDownloadedToLocal(): Boolean

    fun deleteResourceInfo(): Boolean

    fun addLocalResourceInfo(): Boolean

    fun getResourceBannerUrl(): String?

    fun getResourceDownloadPath(): String?

    fun getResourceDisplayName(): String?

    fun confirmArchiveValid(isForce: Boolean): Int

    fun getSavePath(): String?

    fun getDecompressedPath(): String?
}
