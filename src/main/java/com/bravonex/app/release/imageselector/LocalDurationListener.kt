/*
 * Glide listener that runs once a local video's thumbnail is ready: it looks up that path's
 * metadata in VideoMetadataCache and writes the formatted duration into the row's timeText.
 */
package com.bravonex.app.release.imageselector

import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bravonex.app.release.MediaItemViewHolder
import com.bravonex.app.release.VideoMetadataCache
import com.bravonex.videolib.util.TimeFormatter

class LocalDurationListener(
    private val path: String,
    private val viewHolder: RecyclerView.ViewHolder
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        VideoMetadataCache.getCache().let { cache ->
            val videoMetadata = cache.getVideoMetadata(path)
            // Returning false lets Glide still set the drawable into the target; the holder must
            // be a MediaItemViewHolder, or the cast throws.
            val duration = TimeFormatter.formatDuration(videoMetadata.duration.toLong())
            (viewHolder as MediaItemViewHolder).timeText.text = duration
            return false
        }
    }

    /**
     * A failed load leaves the time text unchanged.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean = false
}
