/*
 * Builds a five-column RecyclerView grid over the items of the BgItemGroup given to newInstance,
 * with one 56 dp tall ImageView per item. Selection is kept in two places that move together:
 * selectedIndex drives the white highlight in onBindViewHolder, and group.selectedItem records the
 * item on the shared group. clearSelection resets both. applyInfo stores the resource info on the
 * group, and each click pairs the item with that info before sending it to the activity-scoped
 * BgViewModel. A page built without newInstance has no group and shows an empty grid.
 */
package com.bravonex.app.release

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.release.model.BgItem
import com.bravonex.app.release.model.BgItemGroup
import com.bravonex.app.release.model.BgItemKind
import com.bravonex.app.release.model.BgViewModel
import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import com.bravonex.baselib.common.CommonBaseFragment
import com.bumptech.glide.Glide

/**
 * One page of the background pager: a grid of up to ten items. A tap selects the item and sends
 * it, with the page's package, on BgViewModel.itemClickChannel.
 */
class FragmentBgItemPage : CommonBaseFragment() {

    private var group: BgItemGroup? = null
    private var position: Int = 0
    /**
     * -1 means no cell is highlighted; binding compares it with each cell's position.
     */
    private var selectedIndex = -1
    private var adapter: ItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = RecyclerView(context)
        list.layoutManager = GridLayoutManager(context, COLUMNS)
        // Without a group the grid binds an empty list.
        val items = group?.items ?: ArrayList()
        adapter = ItemAdapter(items)
        list.adapter = adapter
        return list
    }

    fun clearSelection() {
        selectedIndex = -1
        group?.selectedItem = null
        adapter?.notifyDataSetChanged()
    }

    fun applyInfo(info: BeiJingResourcesInfo) {
        group?.info = info
        adapter?.notifyDataSetChanged()
    }

    private fun onItemClicked(index: Int, item: BgItem) {
        selectedIndex = index
        group?.selectedItem = item
        // Rebinds every cell so the old highlight is removed and the new one is drawn.
        adapter?.notifyDataSetChanged()
        // The view model comes from the activity, so readers elsewhere in that activity get the
        // same instance. A detached page sends nothing, though its selection has already changed.
        val activity = activity as? FragmentActivity ?: return
        val model = ViewModelProviders.of(activity).get(BgViewModel::class.java)
        // trySend does not suspend; the pair carries null info until applyInfo has run.
        model.itemClickChannel.trySend(Pair(item, group?.info))
    }

    private inner class ItemAdapter(private val items: List<BgItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 56 dp in pixels, for example 56 × 2.0 = 112 px on a density-2 screen.
            val size = (parent.resources.displayMetrics.density * 56).toInt()
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val image = holder.itemView as ImageView
            // Solid-colour items that have a drawable resource use it directly. All others,
            // including solid items whose thumbId is 0, load thumbPath through Glide.
            if (item.kind == BgItemKind.BgKindSolid.type && item.thumbId != 0) {
                image.setImageResource(item.thumbId)
            } else {
                Glide.with(image).load(item.thumbPath).into(image)
            }
            image.setBackgroundColor(if (position == selectedIndex) Color.WHITE else Color.TRANSPARENT)
            // Reads adapterPosition at click time rather than the bound position, so the index
            // stays current if the list shifts.
            image.setOnClickListener { onItemClicked(holder.adapterPosition, item) }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object FACTORY {
        private const val COLUMNS = 5

        fun newInstance(group: BgItemGroup, position: Int): FragmentBgItemPage {
            val page = FragmentBgItemPage()
            page.group = group
            page.position = position
            return page
        }
    }
}
