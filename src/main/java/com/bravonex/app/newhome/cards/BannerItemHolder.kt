/*
 * Home-page banner card that shows a banner image and switches between a premium and a non-premium
 * panel based on the latest billing state. The state comes from a LiveData observed for the
 * fragment's lifecycle, and it can arrive before or after the card's views are bound. Both paths
 * end in refreshPremiumViews, which does nothing until a state exists. Clicks are routed by view
 * id to an analytics report and then to the bottom bar, the premium detail dialog or the
 * fragment's login dialog.
 */
package com.bravonex.app.newhome.cards

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.dialog.PremiumDetailDialog
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.newhome.NewHomeFragment
import com.bravonex.app.newhome.model.HomePageDetailData
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.common.BaseViewHolder
import com.bravonex.baselib.common.FragmentUtils

class BannerItemHolder(
        private val mainPage: MainPage,
        private val fragment: NewHomeFragment,
        private val detailData: HomePageDetailData?) : BaseHomeCard(), View.OnClickListener {
    private var bannerImage: ImageView? = null

    private var premiumView: View? = null
    private var noPremiumView: View? = null

    private var premiumIcon: View? = null // shown only to non-premium users
    /**
     * Latest billing state, null until the first emission. While it is null the panels keep their
     * inflated visibility, and banner or premium clicks neither report nor navigate.
     */
    private var premiumState: PremiumService.BillingState? = null

    private var premiumStatusText: TextView? = null
    private var premiumCtaText: TextView? = null

    private var noPremiumCtaText: TextView? = null

    /**
     * The fragment is the lifecycle owner, so emissions arrive only while it is active. The state
     * is stored even before binding so that bindViews can apply it later.
     */
    init {
        PurchaseManager.getInstance().purchaseEvents
            .observe(
                fragment,
                Observer<PremiumService.BillingState> { state ->
                    if (fragment.isRemoving) return@Observer
                    premiumState = state
                    refreshPremiumViews()
                })
    }

    override fun getIndex(): Int {
        return R.layout.home_banner_item_layout
    }

    /**
     * The position i is unused. Each bind looks the views up again from the item view, so later
     * refreshes act on the view that is currently bound.
     */
    override fun bindItem(baseViewHolder: BaseViewHolder, i: Int) {
        bindViews(baseViewHolder.itemView)
    }

    override fun getTotal(): Int {
        return 0
    }

    /**
     * A null detailData gets the default banner background. Otherwise loadBannerImage picks the
     * URL or falls back to the default image itself.
     */
    private fun bindViews(view: View) {
        bannerImage = view.findViewById(R.id.home_banner_img)
        val detail = detailData
        if (detail == null) {
            bannerImage?.setBackgroundResource(R.drawable.home_banner_default_img)
        } else {
            loadBannerImage(bannerImage, detail)
        }
        bannerImage?.setOnClickListener(this)
        val view1 = view.findViewById<TextView>(R.id.main_feature_settings)
        view1.setOnClickListener(this)

        premiumView = view.findViewById(R.id.premium_view)
        noPremiumView = view.findViewById(R.id.no_premium_view)
        premiumIcon = view.findViewById(R.id.home_banner_premium_icon)
        premiumStatusText = view.findViewById(R.id.banner_premium_status)
        premiumCtaText = view.findViewById(R.id.banner_premium_cta)

        noPremiumCtaText = view.findViewById(R.id.banner_no_premium_cta)

        refreshPremiumViews()
    }

    /**
     * Exactly one of the two panels is made visible, and the premium icon appears only in the
     * non-premium branch. Each branch attaches listeners only to its own views.
     */
    private fun refreshPremiumViews() {
        premiumState?.let {
            if (it.isPremium) {
                premiumView?.visibility = View.VISIBLE
                noPremiumView?.visibility = View.GONE
                premiumIcon?.visibility = View.GONE
                premiumStatusText?.text = getPremiumPlanText()
                premiumCtaText?.setOnClickListener(this)
            } else {
                noPremiumView?.visibility = View.VISIBLE
                premiumView?.visibility = View.GONE
                premiumIcon?.visibility = View.VISIBLE
                noPremiumCtaText?.setOnClickListener(this)
                premiumIcon?.setOnClickListener(this)
            }
        }
    }

    private fun loadBannerImage(imageView: ImageView?, detailData: HomePageDetailData) {
        if (imageView == null) return
        var bannerUrl = ""
        // Only the first image is used. For example, images ["", "b"] leaves bannerUrl empty, so
        // the default resource is set.
        if (detailData.images.size > 0) bannerUrl = detailData.images[0]

        if (!TextUtils.isEmpty(bannerUrl)) {
            // Loading through mainPage ties the request to the activity. RESOURCE caches only the
            // decoded, transformed image on disk.
            Glide.with(mainPage)
                .load(bannerUrl)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .into(imageView)
        } else {
            FragmentUtils.setImageResource(imageView, R.drawable.home_banner_default_img)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are dropped while the activity is finishing.
        if (mainPage.isFinishing) {
            return
        }

        when (v?.id) {
            R.id.main_feature_settings -> {
                BehaviorReporter.reportClick(22.toByte())
                mainPage.setBottomBarVisible(false)
            }
            // All four ids share one branch. The premium or login path is chosen from
            // premiumState, not from IabUtils.
            R.id.home_banner_premium_icon,
            R.id.banner_premium_cta,
            R.id.banner_no_premium_cta,
            R.id.home_banner_img -> {
                premiumState?.let {
                    if (it.isPremium) {
                        BehaviorReporter.reportClick(24.toByte())
                        showPremiumDetail()
                    } else {
                        BehaviorReporter.reportClick(23.toByte())
                        fragment.openLoginDialog()
                    }
                }
            }
        }
    }

    private fun showPremiumDetail() {
        val detailDialog = PremiumDetailDialog()
        // When the fragment is detached, fragmentManager is null and the dialog is not shown.
        fragment.fragmentManager?.let {
            detailDialog.show(it, "PremiumDetailDialog")
        }
    }

    private fun getPremiumPlanText(): String {
        // The monthly result is checked first, so a user matching both the monthly and yearly
        // checks sees the monthly text. When neither matches, the permanent-plan string is used.
        // Each result joins my_plan and the billing string with no separator.
        if (IabUtils.getIabPremiumMonthResult() == 4097)
            return mainPage.resources.getString(R.string.my_plan) +
                    mainPage.resources.getString(R.string.subscription_billed_monthly)
        else if (IabUtils.getIabPremiumYearResult() == 4097 ||
            IabUtils.getIabYearResult() == 1)
            return mainPage.resources.getString(R.string.my_plan) +
                    mainPage.resources.getString(R.string.subscription_billed_yearly)
        else
            return mainPage.resources.getString(R.string.my_plan) +
                    mainPage.resources.getString(R.string.setting_premium_plan_permanent)
    }

    /**
     * Impressions are sent only on calls with isVisible false. One is chosen by
     * IabUtils.isPremiumUser() rather than premiumState, and the second is sent on every such
     * call.
     */
    override fun onVisible(isVisible: Boolean, position: Int) {
        super.onVisible(isVisible, position)
        if (!isVisible) {
            if (IabUtils.isPremiumUser()) {
                BehaviorReporter.reportImpression(24.toByte())
            } else {
                BehaviorReporter.reportImpression(23.toByte())
            }
            BehaviorReporter.reportImpression(22.toByte())
        }
    }
}
