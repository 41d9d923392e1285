/*
 * Caches the child views of one image tile and gives the adapter small setters to show the
 * thumbnail, the tags, the download bar and its progress. All views are looked up once, when the
 * holder is created.
 */
package com.bravonex.app.release

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravonex.app.R

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var imageView: ImageView
    lateinit var newTagView: ImageView
    lateinit var premiumTagView: ImageView
    lateinit var downloadBar: View
    lateinit var progressBar: ProgressBar

    init {
        imageView = itemView.findViewById(R.id.image)
        newTagView = itemView.findViewById(R.id.new_tag)
        premiumTagView = itemView.findViewById(R.id.premium2)
        downloadBar = itemView.findViewById(R.id.download_bar_main)
        progressBar = itemView.findViewById(R.id.progress_bar)
    }

    /**
     * Glide keeps only the original fetched data in its disk cache, loads at immediate priority,
     * crops to fill the view and skips the fade-in.
     */
    fun loadImage(url: String) {
        Glide.with(imageView.context).load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA).priority(Priority.IMMEDIATE).centerCrop().dontAnimate()
            .into(imageView)
    }

    fun setClickListener(block: () -> Unit) {
        itemView.setOnClickListener { block() }
    }

    fun setPremiumTagVisible(isVisible: Boolean) {
        // GONE lets the tag take no space when hidden.
        premiumTagView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setNewTagVisible(isVisible: Boolean) {
        newTagView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setDownloadBarVisible(isVisible: Boolean) {
        // INVISIBLE keeps the bar's space reserved, so the tile layout does not shift when a
        // download starts or ends.
        downloadBar.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }
}
