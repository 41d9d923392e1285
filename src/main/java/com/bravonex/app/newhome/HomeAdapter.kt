/*
 * Supplies a RecyclerView from a list of NewHomeStateSource items, where each item gives its own
 * view type and binds itself into a generic BaseViewHolder. The view type is also the layout that
 * gets inflated, so creating holders needs no switch on type, and binding is handed to the item.
 * Through ItemSource, the same list is also offered by position and count to callers that only
 * want items implementing CardItemCallback.
 */
package com.bravonex.app.newhome

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.newhome.cards.NewHomeStateSource
import com.bravonex.baselib.common.BaseViewHolder
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback
import com.bravonex.cloudlib.sns.videolist.player.source.ItemSource

class HomeAdapter(context: Context): RecyclerView.Adapter<BaseViewHolder>(), ItemSource {

    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<NewHomeStateSource>()
    private val attachedIds = HashSet<Int>()
    private val viewHolderCache = SparseArrayCompat<NewHomeStateSource>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            BaseViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        recordAttachedHolder(holder)
    }

    /**
     * An empty collection is ignored, so the previous list stays. Otherwise the items are copied
     * into the adapter's own list, and the caller must still send a change notification.
     */
    fun setItems(items: Collection<NewHomeStateSource>) {
        if (!items.isEmpty()) {
            this.items.clear()
            this.items.addAll(items)
        }
    }

    /**
     * Positions at or past the end give null. Negative positions are not checked here, so callers
     * such as getCardItem check them first.
     */
    fun getItem(pos: Int): NewHomeStateSource? {
        if (items.size <= pos) {
            return null
        }
        return items[pos]
    }

    private fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(inflater.inflate(viewType, parent, false))
    }

    private fun bindHolder(holder: BaseViewHolder, position: Int) {
        // RecyclerView only binds positions from 0 until itemCount, so the item exists here.
        val item = getItem(position)!!
        item.bindItem(holder, position)
        viewHolderCache.put(item.getIndex(), item)
    }

    private fun recordAttachedHolder(holder: BaseViewHolder) {
        val position = holder.adapterPosition
        if (position >= 0 && itemCount > position) {
            val item = getItem(holder.adapterPosition)
            if (item != null) {
                attachedIds.add(item.getIndex())
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type is the item's getIndex() value, its layout, and createHolder inflates it
     * directly as a layout resource id; items with the same layout share recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)!!
        return item.getIndex()
    }

    /**
     * Only items that also implement CardItemCallback are returned. Other sections, negative
     * positions and positions past the end give null, even though getCardCount counts every
     * section.
     */
    override fun getCardItem(position: Int): CardItemCallback? {
        if (position >= 0) {
            val item = getItem(position)
            if (item is CardItemCallback) {
                return item
            }
        }
        return null
    }

    override fun getCardCount(): Int {
        return itemCount
    }
}
