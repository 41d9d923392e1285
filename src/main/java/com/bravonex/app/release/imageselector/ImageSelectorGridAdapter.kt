package com.bravonex.app.release.imageselector

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bravonex.app.R
import com.bravonex.app.release.ImageItemViewHolder
import com.bravonex.app.release.MediaItemViewHolder
import com.bravonex.app.release.MediaItemViewHolder.MediaItemData
import com.bravonex.app.release.NewImageSelectorImagePreview
import com.bravonex.app.release.ScreenUtils
import com.bravonex.app.release.VideoItemViewHolder

/**
 * The media cells of one picker tab: image cells, video cells (with their duration) and, unless
 * hidden, a camera cell at the top. A tap on a cell or its remove icon reports the cell's item
 * view; its preview button opens the full-screen preview; the camera cell reports onCameraClick.
 */
open class ImageSelectorGridAdapter(
    protected val activity: Activity?,
    val tab: String,
    protected val requestManager: RequestManager,
    protected val spanCount: Int,
    protected val layoutStyle: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(view: View)

        fun onCameraClick()
    }

    var hideCamera = true

    private var data: List<MediaItemData?> = ArrayList()
    private var itemClickListener: ItemClickListener? = null

    fun setData(items: List<MediaItemData?>) {
        data = items
    }

    fun getData(): List<MediaItemData?> = data

    fun setOnItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    /** A row that spans the whole grid width; this grid has none. */
    open fun isSearchItem(position: Int): Boolean = false

    /** Forgets the items (the user cleared the tab). */
    fun clearDataByUser() {
        data = ArrayList()
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when {
            item is MediaItemViewHolder.EmptyMediaItem -> TYPE_CAMERA
            item != null && ScreenUtils.isVideo(item.path) -> TYPE_VIDEO
            else -> TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_CAMERA) {
            val camera = TextView(parent.context)
            camera.text = parent.context.getString(R.string.iconfont_photo_empaty)
            camera.layoutParams = ViewGroup.LayoutParams(cellSize(parent), cellSize(parent))
            return object : RecyclerView.ViewHolder(camera) {}
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_selector_grid_item, parent, false)
        val holder = if (viewType == TYPE_VIDEO) VideoItemViewHolder(view) else ImageItemViewHolder(view)
        if (holder is ImageItemViewHolder) {
            holder.setThumbSize(cellSize(parent))
        } else {
            holder.thumbnail.layoutParams.width = cellSize(parent)
            holder.thumbnail.layoutParams.height = cellSize(parent)
            holder.checkedBackground.layoutParams.width = cellSize(parent)
            holder.checkedBackground.layoutParams.height = cellSize(parent)
        }
        return holder
    }

    private fun cellSize(parent: ViewGroup): Int {
        val width = if (parent.width > 0) parent.width else parent.resources.displayMetrics.widthPixels
        return width / Math.max(1, spanCount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MediaItemViewHolder) {
            holder.itemView.setOnClickListener { itemClickListener?.onCameraClick() }
            return
        }
        val item = data[position] ?: return
        holder.bind(requestManager, item, View.OnClickListener { v ->
            // the preview button opens the full-screen preview; the cell and its remove icon act on the cell
            if (v != null && v === holder.previewButton) {
                openPreview(item)
            } else if (v != null) {
                itemClickListener?.onItemClick(holder.itemView)
            }
        }, position, activity != null && !activity.isFinishing)
    }

    /** Opens the full-screen preview over the picker on this item; it pages through the tab's items. */
    private fun openPreview(item: MediaItemData) {
        val host = activity as? FragmentActivity ?: return
        val items = ArrayList(data.filterNotNull().filter { it !is MediaItemViewHolder.EmptyMediaItem })
        val preview = NewImageSelectorImagePreview()
        preview.setImageList(items, tab)
        preview.setImage(item.path, items.indexOf(item), ScreenUtils.isVideo(item.path))
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, preview, NewImageSelectorImagePreview.TAG)
            .addToBackStack(NewImageSelectorImagePreview.TAG)
            .commit()
    }

    companion object {
        const val TYPE_CAMERA = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
