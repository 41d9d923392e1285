/*
 * Home card showing a titled horizontal list of social templates, taken from the first detail
 * entry in HomePageData. Each bind builds a new layout manager and adapter and hands the section
 * itself to the adapter. onVisible updates cardPosition only when scrollToLeft is false, so
 * getType returns the position from the last such call.
 */
package com.bravonex.app.newhome.cards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.newhome.adapters.SocialTemplateAdapter
import com.bravonex.app.newhome.model.HomePageData
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.analytics.grid.GridMainpageContent
import com.bravonex.baselib.common.BaseViewHolder

class SocialTemplateSection(private val mainPage: MainPage, private val homePageData: HomePageData) : BaseHomeCard() {

    /**
     * Assigned only in bindTemplates, and only when the template list is not empty.
     */
    private lateinit var socialTemplateAdapter: SocialTemplateAdapter
    private lateinit var recycleView: RecyclerView

    override fun getIndex(): Int = R.layout.home_social_template_item_layout
    override fun getTotal(): Int = 0

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val root = holder.itemView
        bindTemplates(root)
    }


    private fun bindTemplates(root: View) {
        val shadow = root.findViewById<TextView>(R.id.social_template_title)
        // An empty title leaves whatever text the view already has.
        if(homePageData.title.isNotEmpty()) shadow.text = homePageData.title
        // Requires detailDataList to have at least one entry; an empty list throws here.
        val templateList = homePageData.detailDataList[0].templateDataList
        // With no templates, the list view gets no new adapter or layout manager.
        if (templateList.isNotEmpty()) {
            recycleView = root.findViewById(R.id.social_template_list)
            val layoutManager = LinearLayoutManager(mainPage)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            recycleView.layoutManager = layoutManager
            socialTemplateAdapter = SocialTemplateAdapter(templateList, mainPage, this)
            recycleView.adapter = socialTemplateAdapter
        }
    }

    /**
     * toByte keeps only the low 8 bits, so position 130 becomes -126.
     */
    fun getType():Byte = cardPosition.toByte()

    override fun onVisible(scrollToLeft: Boolean, position: Int) {
        super.onVisible(scrollToLeft, position)
        // Position and show events are updated only when scrollToLeft is false.
        if (!scrollToLeft) {
            cardPosition = position
            BehaviorReporter.reportShow(31)
            GridMainpageContent(position.toByte(), 2, 1, 1).reportAsync()
        }
    }
}
