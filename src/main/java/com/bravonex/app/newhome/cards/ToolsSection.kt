/*
 * Home card with four fixed feature entries. Binding makes the section itself the click listener
 * of each entry. onClick picks a MainPage action by view id and reports analytics before starting
 * it. onVisible reports a show event only when scrollToLeft is false.
 */
package com.bravonex.app.newhome.cards

import android.view.View
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.common.BaseViewHolder

class ToolsSection(private val mainPage: MainPage) : BaseHomeCard(), View.OnClickListener {

    override fun getIndex(): Int = R.layout.home_tools_item_layout
    override fun getTotal(): Int = 0

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val root = holder.itemView
        bindEntries(root)
    }

    private fun bindEntries(root: View) {
        // All four entries share this listener, and onClick tells them apart by view id.
        root.findViewById<View>(R.id.main_feature_grid_entry).setOnClickListener(this)
        root.findViewById<View>(R.id.main_feature_edit_entry).setOnClickListener(this)
        root.findViewById<View>(R.id.main_feature_slideshow_entry).setOnClickListener(this)
        root.findViewById<View>(R.id.main_feature_more_tool_entry).setOnClickListener(this)
    }

    override fun onVisible(scrollToLeft: Boolean, position: Int) {
        super.onVisible(scrollToLeft, position)
        if (!scrollToLeft) {
            BehaviorReporter.reportShow(2)
        }
    }

    override fun onClick(v: View?) {
        // A null view or an id that matches none of the four entries does nothing.
        when (v?.id) {
            R.id.main_feature_grid_entry -> {
                BehaviorReporter.reportFeatureClick(2, 1, 0)
                mainPage.startGrid()
            }
            R.id.main_feature_edit_entry -> {
                BehaviorReporter.reportFeatureClick(2, 2, 0)
                mainPage.startEdit()
            }
            R.id.main_feature_slideshow_entry -> {
                BehaviorReporter.reportFeatureClick(2, 8, 0)
                mainPage.startSlideshow()
            }
            R.id.main_feature_more_tool_entry -> {
                // Unlike the other entries, this one reports a plain click rather than a feature
                // click, and it opens more tools with a null argument.
                BehaviorReporter.reportClick(26)
                mainPage.openMoreTools(null)
            }
        }
    }
}
