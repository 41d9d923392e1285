/*
 * Shows one promoted banner on the home page: a title, an image loaded from the first URL in the
 * detail data, and a touch view that runs the banner's action. Each bind rebuilds bannerDetail
 * from the detail data's action type and content. onClick reports analytics and then passes
 * bannerDetail to HomeActionHelper. onVisible stores the card position when the card reports as
 * not visible.
 */
package com.bravonex.app.newhome.cards

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.home.HomeActionHelper
import com.bravonex.app.newhome.model.HomePageDetailData
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.analytics.grid.GridMainpageContent
import com.bravonex.baselib.common.BaseViewHolder
import com.bravonex.baselib.sns.data.response.indexfeature.BannerFeatureDetailData

class PromotedBannerCard(
    private val mainPage: MainPage,
    private val homePageDetailData: HomePageDetailData,
    private val title: String,
    private val position: Int)
    : BaseHomeCard(),
        View.OnClickListener {

    /**
     * Null until the first bind, so a click before binding does nothing.
     */
    private var bannerDetail: BannerFeatureDetailData? = null

    override fun getIndex() = R.layout.home_promoted_card_item_layout
    override fun getTotal(): Int = 0

    override fun bindItem(holder: BaseViewHolder, index: Int) {
        bindViews(holder.itemView)
    }

    private fun bindViews(itemView: View) {
        val title = itemView.findViewById<TextView>(R.id.promoted_banner_title)
        val bannerImage = itemView.findViewById<ImageView>(R.id.promoted_banner_img)
        val clickView = itemView.findViewById<View>(R.id.touch_view)
        // An empty title leaves the view's existing text in place.
        if (this.title.isNotEmpty()) {
            title.text = this.title
        }

        bannerDetail = BannerFeatureDetailData()
        bannerDetail?.setType(homePageDetailData.actionType)
        bannerDetail?.setActionContent(homePageDetailData.actionContent)
        clickView?.setOnClickListener(this)

        loadBannerImage(bannerImage, homePageDetailData)
    }

    private fun loadBannerImage(view: ImageView?, detail: HomePageDetailData) {
        view?.run {
            // Uses the first image, or an empty string when the list is empty. With an empty
            // string Glide is skipped and the view keeps whatever it already shows.
            val imageUrl = (if (detail.images.size > 0) detail.images[0] else "") as String
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(mainPage)
                    .load(imageUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .into(this)
            }
        }
    }

    override fun onClick(v: View?) {
        // A click that arrives after the activity has started finishing is ignored, so no action
        // is launched.
        if (this.mainPage.isFinishing) {
            return
        }
        bannerDetail?.run {
            // The constructor position is sent as the content string, while cardPosition is cut to
            // a byte, so 200 becomes -56.
            GridMainpageContent(cardPosition.toByte(), 3, 2, 1, position.toString()).reportAsync()
            BehaviorReporter.reportClick(1)
            HomeActionHelper.handleAction(this@PromotedBannerCard.mainPage, this)
        }
    }

    override fun onVisible(newIsVisiable: Boolean, position: Int) {
        // The position parameter hides the constructor field here, so the value passed in is the
        // one stored and reported.
        super.onVisible(newIsVisiable, position)
        if (!newIsVisiable) {
            cardPosition = position
            BehaviorReporter.reportExit(1)
            GridMainpageContent(position.toByte(), 3, 1, 1).reportAsync()
        }
    }
}
