package com.bravonex.baselib.unsplash

import com.bravonex.baselib.cloud.AppInfoDelegate
import com.bravonex.baselib.common.TheApplication
import java.io.File

/**
 * Unsplash API access: the app's access key comes from the cloud config (section "unsplash",
 * key "access_key"), empty when none is configured. Photos taken from Unsplash are saved under
 * getDownloadDirectory().
 */
class UnsplashConfig {
    companion object {

        /** The access key, sent as the client_id of every API call. */
        @JvmStatic
        fun getDownloadPath(): String =
            AppInfoDelegate.getCloudConfigStringValue(null, "unsplash", "access_key", "")

        /** Appended to a photo's download_location when its download is reported. */
        @JvmStatic
        fun getDownloadUrlSuffix(): String = "?client_id=" + getDownloadPath()

        /** The folder Unsplash photos are downloaded to. */
        @JvmStatic
        fun getDownloadDirectory(): String =
            File(TheApplication.getAppContext().filesDir, "unsplash").absolutePath
    }
}
