/*
 * Shows a row of layout tools. Positions 0 and 1 are fixed entries, and each later position maps
 * to promoteLayoutList at index position - 2. Taps go to a single optional listener with code 1,
 * code 2, or code 3 plus the item's GridItemInfo. For paid layouts shown to a non-premium user,
 * three premium-plan events are sent once for each layout id per adapter instance, and shownIds
 * records which ids have been reported.
 */
package com.bravonex.app.newhome.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.app.grids.GridItemInfo
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.newhome.cards.PromoteLayoutInfo
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.util.letIfNotNull

class ToolsAdapter(private val promoteLayoutList: ArrayList<PromoteLayoutInfo>) : RecyclerView.Adapter<ToolsViewHolder>() {

    companion object

    /**
     * The listener is read when a tap happens, so one set after binding still receives taps. While
     * it is null, taps are ignored.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Ids whose premium events have already been sent. The list lives as long as the adapter and
     * holds each id at most once.
     */
    private val shownIds = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_layout_item_item_layout, parent, false)
        return ToolsViewHolder(view)
    }

    // Two fixed entries (scrapbook, hearts) come before the promoted layouts.
    override fun getItemCount(): Int {
        return promoteLayoutList.size + 2
    }

    override fun onBindViewHolder(holder: ToolsViewHolder, position: Int) {
        when (position) {
            0 -> {
                holder.name.text = TheApplication.getAppContext().resources.getString(R.string.intl_function_name_scrapbook)
                holder.image.setImageResource(R.drawable.home_layouts_scrapbook)
                // Each bind sets a new listener, which replaces the one left on a recycled view.
                holder.clickArea.setOnClickListener {
                    listener?.onItemClick(1)
                }
                // Every branch sets both tags explicitly, because a recycled holder keeps the
                // visibility from its previous position.
                holder.hotTag.visibility = View.GONE
                holder.premiumTag.visibility = View.GONE;
            }
            1 -> {
                holder.name.text = TheApplication.getAppContext().resources.getString(R.string.layout_heart)
                holder.image.setImageResource(R.drawable.home_layout_hearts)
                holder.clickArea.setOnClickListener {
                    listener?.onItemClick(2)
                }
                holder.hotTag.visibility = View.VISIBLE
                holder.premiumTag.visibility = View.GONE
            }
            else -> {
                // With getItemCount of size + 2, a list of three gives positions 2 to 4, which map
                // to indices 0 to 2.
                if (promoteLayoutList.size > position - 2) {
                    promoteLayoutList[position - 2].gridItemInfo.letIfNotNull { info ->
                        holder.name.text = promoteLayoutList[position - 2].name
                        holder.image.setImageResource(promoteLayoutList[position - 2].previewResourceId)
                        // The premium tag is shown whenever the layout's price is above zero.
                        holder.premiumTag.visibility = if (info!!.price > 0f) View.VISIBLE else View.GONE;
                        holder.hotTag.visibility = View.GONE;
                        holder.clickArea.setOnClickListener {
                            listener?.onItemClick(3, info)
                        }
                        // Premium status is checked at bind time. A paid layout scrolled off and
                        // back on is rebound, but the shownIds check stops it from being reported
                        // again.
                        if (info.price > 0f && !IabUtils.isPremiumUser() && !shownIds.contains(info.id)) {
                            GridPremiumPlanEvent.report(1, 70, info.id, 99)

                            PremiumPlanEvent.send(1, 70, info.id, 99)

                            VidoPremiumPlanEvent.report(1, 70, info.id, 99)

                            // The id is recorded after all three events are sent, so later binds
                            // of the same layout skip them.
                            shownIds.add(info.id)
                        }
                    }

                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        /**
         * posi is 1 for scrapbook, 2 for hearts and 3 for a promoted layout. Only code 3 passes
         * itemInfo, and the other codes leave it at the null default.
         */
        fun onItemClick(posi: Int, itemInfo: GridItemInfo? = null)
    }
}
