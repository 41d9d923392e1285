/*
 * Process-wide cache of video duration and resolution per file path, plus a screen size measured
 * on demand. The shared instance lives in a holder object that is created on first access, so
 * every getCache caller shares the same map and fields. Metadata is read once per path with
 * MediaMetadataRetriever and stored even when extraction fails, so later lookups return the stored
 * result without retrying.
 */
package com.bravonex.app.release

import android.content.Context
import android.app.Activity
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.util.DisplayMetrics
import com.bravonex.app.videogrid.VideoMetadata
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import java.util.concurrent.ConcurrentHashMap

class VideoMetadataCache {

    companion object COMPANION {
        @JvmStatic
        fun getCache() = Holder.instance
        var defaultLimit = 5
    }

    val cache = ConcurrentHashMap<String, VideoMetadata>()

    private object Holder {
        val instance = VideoMetadataCache()
    }

    fun getVideoMetadata(path: String): VideoMetadata {
        // An empty path gets a fresh zero-duration entry with an empty size string, and that entry
        // is never cached.
        if (TextUtils.isEmpty(path)) return VideoMetadata(0, "")

        cache[path]?.let {
            return it
        }
        var retriever = MediaMetadataRetriever()
        var duration = 0
        var width = ""
        var height = ""
        // Duration is parsed last, so a non-numeric duration still keeps the width and height
        // already read; the retriever is released on both success and failure.
        try {
            retriever.setDataSource(path)
            val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            duration = Integer.parseInt(durationText)
        } catch (ex: RuntimeException) {
            Logger.error("MediaMetadataRetriever failed to get duration for $path", ex)
            AppLogger.logException(ex)
        } finally {
            try {
                retriever.release()
            } catch (ex: RuntimeException) {
            }

        }
        // Size is stored as width and height joined by an x, e.g. 1920x1080; two threads missing
        // the cache at once may both extract, and the later write wins.
        cache[path] = VideoMetadata(duration, "${width}x${height}")
        return cache[path]!!
    }

    private var screenWidth = 0
    private var screenHeight = 0

    fun getScreenSize(context: Context): Pair<Int, Int> {
        if (context is Activity) {
            // Measured once from the first Activity passed; non-Activity contexts get the stored
            // values, which stay 0 and 0 until an Activity call has filled them.
            if (screenWidth == 0 || screenHeight == 0) {
                var metrics = DisplayMetrics()
                context.windowManager?.defaultDisplay?.getMetrics(metrics)
                screenWidth = metrics.widthPixels
                screenHeight = metrics.heightPixels
            }
        }
        return Pair(screenWidth, screenHeight)
    }
}
