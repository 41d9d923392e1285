/*
 * Binds a single native ad into a result-page list card of view type 3. The first bind that finds
 * no held ad takes one from the loader and keeps it in nativeAdHolder, so later binds reuse the
 * same ad; destroy() cancels and drops it. bindAdLayout fills the icon, headline and
 * call-to-action, sizes the media area from the ad's first image and the screen width, then wraps
 * the card view in a new UnifiedNativeAdView that has the ad's asset views registered. onVisible
 * and the click listener report ad actions through InfocLogger.
 */
package com.bravonex.app.cloud.share.newshare.card

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.bravonex.ad.ads.InterstitialAdManager
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.log.AdLog
import com.bravonex.app.R
import com.bravonex.app.cloud.share.newshare.ShareInfo
import com.bravonex.app.common.utils.DensityUtils
import com.bravonex.app.databinding.ResultAdCardBinding
import com.bravonex.app.infoc.gridplus.InfocLogger
import com.bravonex.baselib.common.BaseViewHolder
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback
import com.bravonex.baselib.view.CircleImageView

/**
 * Result-page card that shows one native ad from resultPageAdLoader2 and keeps that ad across
 * rebinds until destroy().
 */
class AdmobResultAdCard(
    private var shareInfo: ShareInfo?
) : Card, CardItemCallback {
    /**
     * Tag used for AdLog messages.
     */
    private val tag = "AdmobResultAdCard"

    /**
     * Holds null until a bind gets an ad from the loader. Once destroy() clears it, the next bind
     * takes a fresh ad.
     */
    private var nativeAdHolder: AdmobNativeDataHandle? = null

    override fun getViewType(): Int = 3

    override fun getUniqueTag(): String? = null

    private var adBound = false
    private var adRendered = false

    /**
     * The loader is read on first use. If it is null, bind returns without touching any views.
     */
    private val adLoader by lazy { InterstitialAdManager.resultPageAdLoader2 }

    private var roundTopCorners = false

    /**
     * Secondary constructor that also sets whether the card draws rounded top corners.
     */
    constructor(info: ShareInfo?, roundTopCorners: Boolean) : this(info) {
        this.roundTopCorners = roundTopCorners
    }

    override fun destroy() {
        nativeAdHolder?.cancel()
        nativeAdHolder = null
    }

    override fun bind(holder: BaseViewHolder?, position: Int) {
        // Bind also stops early when there is no holder or the item view has no
        // ResultAdCardBinding.
        val loader = adLoader ?: return
        holder ?: return
        val dataBinding = DataBindingUtil.getBinding<ResultAdCardBinding>(holder.itemView) ?: return
        if (roundTopCorners) {
            dataBinding.resultAdCardTitleArea.setBackgroundResource(R.drawable.dialog_upper_rounded_4dp_bg)
            dataBinding.resultAdCardRoot.setBackgroundResource(R.drawable.dialog_upper_rounded_4dp_bg)
        }
        dataBinding.resultAdCardDivider.layoutParams?.let {
            // The divider is 0 dp tall when the top corners are rounded and 1 dp otherwise.
            it.height = DensityUtils.dpToPx(dataBinding.resultAdCardDivider.context, if (roundTopCorners) 0f else 1f)
        }

        dataBinding.bottomDivider.layoutParams?.let {
            it.height = DensityUtils.dpToPx(dataBinding.bottomDivider.context, 0f)
        }
        // This local shadows the field. A held ad is reused first, and the loader is asked only
        // when none is held.
        var nativeAdHolder = nativeAdHolder
        if (nativeAdHolder == null) {
            nativeAdHolder = loader.takeAd()
        }
        if (nativeAdHolder != null) {
            bindAdLayout(dataBinding, nativeAdHolder)
            adRendered = true
        } else {
            // With no ad, all three ad views are hidden.
            dataBinding.resultAdCardNative.visibility = View.GONE
            dataBinding.resultAdCardIbanner.visibility = View.GONE
            dataBinding.resultAdCardVideo.visibility = View.GONE
        }
        // Writing back keeps the taken ad for later binds. A null stays null, so the next bind
        // asks the loader again.
        this.nativeAdHolder = nativeAdHolder
        if (!adBound) {
            adBound = true
        }
    }

    override fun setActive(view: View?, recyclerViewItemPosition: Int) {
    }

    override fun onInvisible() {
    }

    override fun deactivate(view: View?, recyclerViewItemPosition: Int) {
    }

    override fun resume() {
    }

    override fun pause() {}

    override fun onVisible(isRecycled: Boolean, recyclerViewItemPosition: Int) {
        // Action 68 is reported only when the visibility is not from a recycled view. Debug builds
        // also toast the mediation adapter class name.
        if (!isRecycled)
            InfocLogger.reportAdAction(68.toByte(), shareInfo)
        if (DebugFlags.isDebug()) {
            Toast.makeText(
                TheApplication.getAppContext(),
                "ad loaded by ${nativeAdHolder?.data?.mediationAdapterClassName}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Reports action 66 when its onAdReady fires.
     */
    val clickListener: InterstitialAdManager.AdShowListener = object : InterstitialAdManager.AdShowListener {
        override fun onAdReady() {
            InfocLogger.reportAdAction(66.toByte(), shareInfo)
        }
    }

    private fun bindAdContent(b: ResultAdCardBinding, holder: AdmobNativeDataHandle) {

        val icon = b.resultAdCardIcon
        // The icon loads through the application context with memory and disk caching off. The
        // default icon is used when the ad has no icon drawable.
        Glide.with(
            TheApplication.getAppContext()
        )
            .load(
                holder.data?.icon?.drawable ?: R.drawable.feed_ad_icon_default_image
            )
            .dontAnimate()
            .priority(Priority.IMMEDIATE)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .listener(IconLoadListener(icon))
            .into(icon)

        val title = b.resultAdCardTitle
        title.text = holder.data?.headline

        val infoText = b.resultAdCardTitleCta
        infoText.text = holder.data?.callToAction
    }

    class IconLoadListener(val view: CircleImageView) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Falls back to the default icon. Returning true keeps Glide from clearing the target
            // afterwards.
            view.setImageResource(R.drawable.feed_ad_icon_default_image)
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide put the loaded drawable into the view itself.
            return false
        }

    }

    private fun bindAdLayout(
        b: ResultAdCardBinding,
        holder: AdmobNativeDataHandle
    ) {

        b.resultAdCardIbanner.visibility = View.GONE
        b.resultAdCardVideo.visibility = View.GONE

        bindAdContent(b, holder)


        holder.data?.let { data ->
            val media = b.resultAdCardImgArea
            media.layoutParams?.let {
                // The 19:10 ratio is the fallback when the ad has no images.
                var loadW = 19
                var loadH = 10
                if (data.images.isNotEmpty()) {
                    loadH = data.images[0].drawable.intrinsicHeight
                    loadW = data.images[0].drawable.intrinsicWidth
                    if (loadH > loadW) {
                        // A portrait image is capped to square. For example, a 600×800 image gives
                        // loadW 600 and loadH 600, so the area is as tall as the screen is wide.
                        loadH = loadW
                    }
                }
                val resultAdWidth2 = DensityUtils.getScreenWidth(
                    TheApplication.getAppContext()
                )
                // The media area spans the screen width, and its height keeps the loadH/loadW
                // ratio.
                val h = (resultAdWidth2 / loadW * loadH).toInt()
                it.height = h
                it.width = resultAdWidth2.toInt()
            }

            val vc = data.videoController
            // The video end event is only logged.
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    AdLog.logInfo(tag, "Admob Install onVideoEnd")
                    super.onVideoEnd()
                }
            })
            AdLog.logInfo(tag, "hasVideoContent :${vc.aspectRatio}")
            if (vc.hasVideoContent()) {
                val aspectRatio = vc.aspectRatio
            }
            // The big image and placeholder stay hidden because media is shown through
            // resultAdCardMediaView.
            b.resultAdCardBigImg.visibility = View.GONE
            b.imageViewPlaceHolder.visibility = View.GONE
            val mediaView = b.resultAdCardNative
            // On a rebind the card is still inside the wrapper from the earlier bind, so that
            // wrapper is taken out and the card goes back into the wrapper's own parent.
            val oldWrapper = mediaView.parent as? UnifiedNativeAdView
            oldWrapper?.removeView(mediaView)
            val viewParent = oldWrapper?.parent ?: mediaView.parent
            oldWrapper?.let { (viewParent as? ViewGroup)?.removeView(it) }

            // When there is no ViewGroup parent, the wrapping is skipped.
            val parentContainer = if (viewParent is ViewGroup) {
                viewParent
            } else {
                return
            }

            // wrap the ad card into a UnifiedNativeAdView at the same place in the parent
            parentContainer.removeView(mediaView)

            // Each bind builds a new wrapper.
            val nav = UnifiedNativeAdView(TheApplication.getAppContext())

            b.resultAdCardMediaView.apply {
                visibility = View.VISIBLE
            }.apply {
                // The asset views are assigned before setNativeAd(data), so the wrapper already
                // knows them when the ad is attached.
                nav.mediaView = this
                nav.callToActionView = b.resultAdCardTitleCta
                nav.iconView = b.resultAdCardIcon
                nav.headlineView = b.resultAdCardTitle
                nav.setNativeAd(data)
                nav.addView(mediaView)
            }


            // The wrapper is added as the parent's last child.
            parentContainer.addView(nav)

        }
    }
}
