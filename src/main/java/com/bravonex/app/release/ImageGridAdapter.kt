/*
 * Backs a RecyclerView that mixes header rows and image tiles drawn from one list of LayoutItem.
 * getItemViewType maps each item to a type id, onCreateViewHolder inflates the matching header or
 * image layout, and onBindViewHolder fills in the thumbnail, download progress, new or premium
 * tags and a click handler. A tapped image item is pushed into the optional channel for whoever
 * consumes it. The reportedPackages map is shared across all binds, so the premium-plan analytics
 * for a package fire once per adapter instance however often its tile is rebound while scrolling.
 */
package com.bravonex.app.release

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.app.common.AppSource
import com.bravonex.app.grids.GridType
import com.bravonex.app.release.model.LayoutItem
import com.bravonex.app.release.model.ViewType
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.StatsState
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.resources.ResourceUtils
import kotlinx.coroutines.channels.Channel

class ImageGridAdapter(private val items: ArrayList<LayoutItem>, channel: Channel<LayoutItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the tapped image items; trySend never suspends, so if the channel is full or closed
     * the tap is not delivered.
     */
    val itemChannel: Channel<LayoutItem>? = channel
    /**
     * Keys are nullable because grid ids and package names may be null, and all null keys share
     * one entry, so only the first package without an id is reported.
     */
    private val reportedPackages = mutableMapOf<String?, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.ImageViewType.typeId()) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.more_layout_image_item, parent, false)
            return ImageViewHolder(view)
        }

        if (viewType == ViewType.HeaderViewType.typeId()) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.more_layout_header_item, parent, false)
            return HeaderViewHolder(view)
        }

        // Any view type other than header gets the image layout, matching the fallback in
        // getItemViewType.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.more_layout_image_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is LayoutItem.HeaderItem) {
            return item.viewType.typeId()
        }

        if (item is LayoutItem.ImageItem) {
            return item.viewType.typeId()
        }

        // Items that are neither headers nor image items get image tiles, but onBindViewHolder
        // fills a tile only for ImageItem, so these stay unbound.
        return ViewType.ImageViewType.typeId()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            val item = items[position]
            if (item is LayoutItem.ImageItem) {
                holder.setDownloadBarVisible(item.isDownloading)
                holder.setProgress(item.progress)

                // Custom shape packs load a remote thumbnail through Glide; a missing materialInfo
                // gives an empty URL.
                if (item.type == GridType.PACK_CUSTOM_SHAPE.value) {
                    val url = item.materialInfo?.thumbnailUrl ?: ""
                    holder.loadImage(url)
                } else {
                    try {
                        val thumbnailUrl = item.gridInfo?.thumbnail ?: ""

                        // Zero means no bundled drawable was found, which is also what
                        // getIdentifier returns for an unknown name.
                        var resId: Int = 0

                        // Bundled thumbnails are referenced as "drawable://<resource name>"
                        if (!TextUtils.isEmpty(thumbnailUrl)
                            && thumbnailUrl.startsWith("drawable://")) {
                            resId = holder.itemView.context.getResources().getIdentifier(
                                thumbnailUrl.replace("drawable://", ""),
                                "drawable",
                                holder.imageView.context.getPackageName());
                        }

                        if (resId != 0) {
                            val drawable =
                                holder.itemView.context.getResources().getDrawable(resId);
                            holder.imageView.setImageDrawable(drawable);
                        } else {
                            // Clears the image so a recycled holder does not keep showing the
                            // previous tile's picture when no drawable matches.
                            holder.imageView.setImageResource(0);
                        }

                    } catch (throwable: Throwable) {
                        // Resource lookup errors are only printed; binding carries on with the
                        // tags and the click handler.
                        throwable.printStackTrace()
                    }
                }

                // The new state takes precedence: the new tag shows, the premium tag hides, and no
                // analytics are sent.
                if (item.state == ViewType.NewState) {
                    holder.setPremiumTagVisible(false)
                    holder.setNewTagVisible(true)
                } else {
                    holder.setNewTagVisible(false)
                    // Plain pack shapes always show the premium tag, and are reported under their
                    // grid id.
                    if (item.type == GridType.PACK_SHAPE.value) {
                        holder.setPremiumTagVisible(true)
                        item.gridInfo?.let {
                            // The key is recorded before sending, so the three events below go out
                            // together once per id.
                            if (!reportedPackages.containsKey(it.id)) {
                                reportedPackages[it.id] = true
                                GridPremiumPlanEvent.report(1, 48, it.id, 7, AppSource.source())
                                PremiumPlanEvent.sendWithKeyFeature(1, 48, it.id, 7,
                                    StatsContext.currentFunction);
                                VidoPremiumPlanEvent.report(1, 48, it.id, 7,
                                    StatsState.getCurrentMode());
                            }
                        }
                    } else if (item.type == GridType.PACK_CUSTOM_SHAPE.value) {
                        // Custom shapes start hidden and show the premium tag only when
                        // ResourceUtils reports the material as downloaded; with no materialInfo
                        // the tag stays hidden.
                        holder.setPremiumTagVisible(false)
                        item.materialInfo?.let {
                            val isDownloaded = ResourceUtils.isDownloaded(it)
                            if (isDownloaded) {
                                holder.setPremiumTagVisible(true)
                                if (!reportedPackages.containsKey(it.packageName)) {
                                    reportedPackages[it.packageName] = true
                                    GridPremiumPlanEvent.report(1, 48, it.packageName, 7,
                                        AppSource.source())
                                    PremiumPlanEvent.sendWithKeyFeature(1, 48, it.packageName,
                                        7, StatsContext.currentFunction);
                                    VidoPremiumPlanEvent.report(1, 48, it.packageName, 7,
                                        StatsState.getCurrentMode());
                                }
                            } else {
                                holder.setPremiumTagVisible(false)
                            }
                        }
                    } else {
                        holder.setPremiumTagVisible(false)
                    }
                }

                // Set on every bind so the listener captures the item now at this position, not
                // one from before the holder was recycled.
                holder.setClickListener {
                    itemChannel?.let { it.trySend(item) }
                }
            }
        } else if (holder is HeaderViewHolder) {
            val item = items[position]
            if (item is LayoutItem.HeaderItem) {
                holder.titleView?.text = item.title
            } else if (item is LayoutItem.ImageItem) {

            }
        }
    }

    /**
     * Returns false only for image items, so any other kind of item counts as a header.
     */
    fun isHeader(position: Int): Boolean {
        val item = items[position]
        return item is LayoutItem.HeaderItem || item !is LayoutItem.ImageItem
    }
}
