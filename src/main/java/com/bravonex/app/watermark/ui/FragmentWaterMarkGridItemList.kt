/*
 * Shows one tab's watermark items in a four-column grid and turns taps into either a selection or,
 * in delete mode, a reset of that slot. The host must call setTitle and the set…Channel methods
 * before the view is created, because onViewCreated loads the items once and then starts listening
 * on the event channel only if one was set. Each load refills the shared items list from the
 * activity-wide view model, rebinds the adapter and reports the kind. The listening coroutine is
 * tied to the view: it starts in onViewCreated and is cancelled in onDestroyView.
 */
package com.bravonex.app.watermark.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.app.watermark.item.WaterMarkImageItem
import com.bravonex.app.watermark.item.WaterMarkItem
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.app.watermark.item.WaterMarkMixedItem
import com.bravonex.app.watermark.item.WaterMarkNamedItem
import com.bravonex.app.watermark.item.WaterMarkResItem
import com.bravonex.app.watermark.mode.WaterMarkLayout
import com.bravonex.app.watermark.viewmodel.WaterMarkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The grid of one watermark tab (its kind's code is the title): the built-in watermarks, the
 * logo slots, the name styles or the social styles, from the activity's WaterMarkViewModel.
 * A tap sends (position, item) on the selection channel; in delete mode a tap clears that slot
 * instead. The panel sends Stacked to reload the items and Scattered to leave delete mode; each
 * (re)load reports the kind on the scope channel.
 */
class FragmentWaterMarkGridItemList : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): FragmentWaterMarkGridItemList = FragmentWaterMarkGridItemList()
    }

    /**
     * Chosen by setTitle; it selects which view-model list loadItems reads. Default selects the
     * built-in background items.
     */
    private var kind: WaterMarkKind = WaterMarkKind.Default
    /**
     * Incoming layout events from the panel; without it, the grid loads once and never reloads on
     * its own.
     */
    var eventChannel: Channel<WaterMarkLayout>? = null
        private set
    /**
     * Outgoing: gets the kind after every load, so the panel knows which tab just refreshed.
     */
    private var scopeChannel: Channel<WaterMarkKind>? = null
    /**
     * Outgoing: gets (adapter position, item) for each tap outside delete mode.
     */
    private var selectionChannel: Channel<Pair<Int, WaterMarkItem>>? = null
    /**
     * Taken from the activity, so every tab and the panel share one instance; it stays null when
     * no activity was attached at view creation.
     */
    private var viewModel: WaterMarkViewModel? = null
    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private val items = ArrayList<WaterMarkItem>()
    private val adapter = GridAdapter()
    /**
     * Read in onBindViewHolder and onItemClick, so a change only shows once the grid is rebound.
     */
    private var deleteMode = false
    /** Lives as long as the grid's view: it hears the panel's events while the grid is shown. */
    private var viewScope: CoroutineScope? = null

    /**
     * Maps a kind code to its kind. For example, Center's code gives Center, the name tab; any
     * unknown code falls back to Default.
     */
    fun setTitle(code: Int) {
        kind = when (code) {
            WaterMarkKind.Top.code -> WaterMarkKind.Top
            WaterMarkKind.Center.code -> WaterMarkKind.Center
            WaterMarkKind.Left.code -> WaterMarkKind.Left
            else -> WaterMarkKind.Default
        }
    }

    fun setChannel(channel: Channel<WaterMarkLayout>) {
        eventChannel = channel
    }

    fun setScope(channel: Channel<WaterMarkKind>) {
        scopeChannel = channel
    }

    fun setSelectionChannel(channel: Channel<Pair<Int, WaterMarkItem>>) {
        selectionChannel = channel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_watermark_grid, container, false)
        val list = view.findViewById<RecyclerView>(R.id.wmGridList)
        list.layoutManager = GridLayoutManager(context, 4)
        list.adapter = adapter
        // Reached only when an activity is attached; otherwise viewModel stays null, and loading
        // and deleting do nothing.
        activity?.let { viewModel = ViewModelProviders.of(it).get(WaterMarkViewModel::class.java) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads first so the grid is filled even when no event channel was set.
        loadItems()
        val events = eventChannel ?: return
        // A fresh scope for each view, so a recreated view never shares a listener with the
        // destroyed one.
        val scope = MainScope()
        viewScope = scope
        scope.launch {
            // Suspends between events and ends when the channel is closed or the scope is
            // cancelled.
            for (mode in events) {
                when (mode) {
                    WaterMarkLayout.Stacked -> loadItems()
                    WaterMarkLayout.Scattered -> hideDeleteMode()
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the listener so events arriving after the view is gone do not rebind a detached
        // adapter.
        viewScope?.cancel()
        viewScope = null
        super.onDestroyView()
    }

    private fun loadItems() {
        // Without a view model, the current items are kept and nothing is reported.
        val vm = viewModel ?: return
        items.clear()
        items.addAll(
            when (kind) {
                WaterMarkKind.Top -> vm.logoItems
                WaterMarkKind.Center -> vm.nameItems
                WaterMarkKind.Left -> vm.socialItems
                else -> vm.getBackgroundItems()
            }
        )
        adapter.notifyDataSetChanged()
        // trySend never suspends; if the channel cannot take the kind, the report is dropped.
        scopeChannel?.trySend(kind)
    }

    fun clearItems() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    /** Logo tab: some slot holds a user logo, so there is something to delete. */
    fun isSplitGrid(): Boolean = items.any { it is WaterMarkImageItem && it.imagePath.isNotEmpty() }

    /** Name tab: some style holds a name of the user's, which a delete resets. */
    fun isReplaceMode(): Boolean = items.any { it is WaterMarkNamedItem && it.name.isNotEmpty() }

    /**
     * Rebinding the whole grid makes every bound tile re-check deleteMode and show its delete
     * badge.
     */
    fun showDeleteMode() {
        deleteMode = true
        adapter.notifyDataSetChanged()
    }

    fun hideDeleteMode() {
        deleteMode = false
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        // getOrNull also covers the -1 position a holder reports when it is no longer bound.
        val item = items.getOrNull(position) ?: return
        if (deleteMode) {
            val vm = viewModel ?: return
            // Resets the slot in the view model by its id and then reloads, so the tile shows its
            // emptied state. Built-in resource items are not deletable, so a tap on them does
            // nothing in this mode.
            when (item) {
                is WaterMarkImageItem -> vm.refreshLogoItem(item.id)
                is WaterMarkNamedItem -> vm.refreshNameItem(item.id)
                is WaterMarkMixedItem -> vm.refreshSocialItem(item.id)
                else -> return
            }
            loadItems()
            return
        }
        selectionChannel?.trySend(Pair(position, item))
    }

    private inner class GridAdapter : RecyclerView.Adapter<GridHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridHolder =
            GridHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_watermark_grid, parent, false))

        override fun getItemCount(): Int = items.size

        /**
         * Clears text and image first because holders are reused, and a leftover bitmap or name
         * from another item would otherwise show.
         */
        override fun onBindViewHolder(holder: GridHolder, position: Int) {
            val item = items[position]
            holder.text.text = ""
            holder.image.setImageDrawable(null)
            when (item) {
                is WaterMarkResItem -> holder.image.setImageResource(item.thumbResId)
                is WaterMarkImageItem -> {
                    // Prefers the thumbnail; with no thumbnail it decodes the logo file itself,
                    // and with neither it shows the add tile.
                    val path = item.thumbImagePath.ifEmpty { item.imagePath }
                    if (path.isNotEmpty()) holder.image.setImageBitmap(BitmapFactory.decodeFile(path))
                    else holder.image.setImageResource(R.drawable.wm_grid_add)
                }
                is WaterMarkNamedItem -> holder.text.text = viewModel?.getDisplayName(item.name, holder.itemView.context) ?: item.name
                is WaterMarkMixedItem -> {
                    holder.image.setImageResource(item.redId)
                    holder.text.text = item.name
                }
            }
            // Built-in resource items never get a delete badge, matching onItemClick, which
            // ignores them in delete mode.
            holder.delete.visibility = if (deleteMode && item !is WaterMarkResItem) View.VISIBLE else View.GONE
            // The position is read when the tap happens rather than at bind time, so it stays
            // correct after the list changes.
            holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition) }
        }
    }

    private class GridHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.wmGridImage)
        val text: TextView = view.findViewById(R.id.wmGridText)
        val delete: ImageView = view.findViewById(R.id.wmGridDelete)
    }
}
