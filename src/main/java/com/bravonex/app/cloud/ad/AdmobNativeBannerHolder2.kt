/*
 * Turns an ad handle into a view that the container can show. Banner handles reuse the AdView the
 * handle already holds. Native handles inflate a light native banner layout, register its
 * headline, icon and call-to-action views on the UnifiedNativeAdView, and then fill them from the
 * UnifiedNativeAd. Calling bind again first releases the earlier handle. setupNativeViews must run
 * before populateNativeAd, because the second reads the dataBinding and view that the first sets.
 */
package com.bravonex.app.cloud.ad

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobBannerDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.view.AdViewBase
import com.bravonex.app.R
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.databinding.CloudlibNativeBannerAdmobAdLightBinding
import com.bravonex.app.widget.AdTagLightView
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.view.IconFontTextView

open class AdmobNativeBannerHolder2 constructor(context: Context) : AdViewBase(context) {
    /**
     * Set only by inflateBinding, so reading it before a native handle has been bound throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: ViewDataBinding

    /**
     * The old handle is cancelled before it is replaced. The container is stored before
     * attachAdView because inflateBinding uses it as the parent for layout parameters.
     */
    override fun bind(handle: AdDataHandle, root: LinearLayout) {
        if (ad != null) {
            release()
        }

        ad = handle
        container = root
        attachAdView(handle)
    }


    private fun attachAdView(ad: AdDataHandle) {

        if (ad is AdmobBannerDataHandle) {
            // Reads this.ad, which bind has just set to the same handle. When the banner data is
            // null, view is left with whatever value it already had.
            val adView: AdView? = (this.ad as AdmobBannerDataHandle).data
            if (adView != null) {
                view = adView
            }
        } else if (ad is AdmobNativeDataHandle) {

            // Order matters: this inflates the binding and sets view, and populateNativeAd depends
            // on both.
            setupNativeViews()
            populateNativeAd()
        }

    }


    /**
     * Subclasses may supply another layout, but setupNativeViews and populateNativeAd cast the
     * result to CloudlibNativeBannerAdmobAdLightBinding, so an override returning another type
     * must override those too.
     */
    open fun inflateBinding(): ViewDataBinding {
        // Inflate the layout without attaching it to the container.
        dataBinding = CloudlibNativeBannerAdmobAdLightBinding.inflate(
            LayoutInflater.from(context),
            container as ViewGroup?,
            false
        )
        return dataBinding
    }

    /**
     * A View can have only one parent, and adding it elsewhere while it is still attached throws
     * IllegalStateException. Detaching it here lets the caller attach it to a new container.
     */
    override fun createView(): View? {
        val viewParent = view?.parent
        if (viewParent != null) {
            val containerParent = viewParent as ViewGroup
            containerParent.removeView(view)
        }

        return view
    }

    /**
     * Returns the mediation adapter class name, not the ad headline. It is null for other handle
     * types or when the handle holds no data.
     */
    override fun getTitle(): String? {
        var adTitle: String? = null
        if (ad is AdmobNativeDataHandle) {
            ((ad as AdmobNativeDataHandle).data)?.let {

                adTitle = it.mediationAdapterClassName
            }
        } else if (ad is AdmobBannerDataHandle) {

            ((ad as AdmobBannerDataHandle).data)?.let {
                adTitle = it.mediationAdapterClassName
            }
        }
        return adTitle
    }

    /**
     * Registering the headline, icon and button on the native ad view lets the ads SDK treat those
     * views as the ad's assets. The native ad view then becomes this holder's view.
     */
    protected open fun setupNativeViews() {
        val binding: CloudlibNativeBannerAdmobAdLightBinding =
            (inflateBinding() as CloudlibNativeBannerAdmobAdLightBinding?)!!

        val adView = binding.nativeAdView
        val headlineView = binding.nativeBannerLayout.adHeadline
        adView.headlineView = headlineView

        val iconView = binding.nativeBannerLayout.adIcon
        adView.iconView = iconView

        val ctaButton = binding.nativeBannerLayout.adBtn
        adView.callToActionView = ctaButton
        view = adView
    }

    protected open fun populateNativeAd() {
        val binding: CloudlibNativeBannerAdmobAdLightBinding =
            (dataBinding as CloudlibNativeBannerAdmobAdLightBinding?)!!
        val adView = view
        if (adView != null) {
            val adIcon: ImageView = binding.nativeBannerLayout.adIcon
            val adTitle: TextView = binding.nativeBannerLayout.adHeadline
            val adTag: AdTagLightView = binding.nativeBannerLayout.nativeAdAdicon
            val adBtn: TextView = binding.nativeBannerLayout.adBtn
            val iconPlaceHolder: IconFontTextView = binding.nativeBannerLayout.iconPlaceHolder
            if (ad is AdmobNativeDataHandle) {
                ((ad as AdmobNativeDataHandle).data)?.let { nativeAd: UnifiedNativeAd ->

                    val icon = nativeAd.icon
                    // When the ad has no icon or the icon has no URI, Glide is skipped and the
                    // placeholder stays visible.
                    icon.let { icon ->
                        val iconUri = icon?.uri
                        iconUri?.let { iconUri ->
                            val options = Glide
                                .with(TheApplication.getAppContext())
                                .load(iconUri)
                            // Loading through the application context keeps the request off any
                            // Activity lifecycle. DiskCacheStrategy.DATA caches the downloaded
                            // source bytes rather than the transformed images.
                            options
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning false lets Glide still put the drawable into
                                        // adIcon. The placeholder is hidden only after a
                                        // successful load.
                                        iconPlaceHolder.setVisibility(View.GONE)
                                        return false
                                    }

                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {

                                        // On failure nothing changes, so the placeholder stays in
                                        // place of the icon.
                                        return false
                                    }
                                })
                                .into(adIcon)
                        }
                    }

                    if (adTitle != null) {
                        adTitle.setText(nativeAd.headline)
                    }
                    (adView as UnifiedNativeAdView).setNativeAd(nativeAd)
                    if (adBtn != null) {
                        // A null or empty call-to-action falls back to fixed button text.
                        adBtn.setText(
                            if (TextUtils.isEmpty(nativeAd.getCallToAction())) {
                                "Learn More"
                            } else {
                                nativeAd.getCallToAction()
                            }
                        )
                    }

                    if (adTag != null) {
                        adTag.init(1, -1, true)
                        // The tag's parent must use RelativeLayout parameters or this cast throws.
                        // The tag is aligned to the parent's left edge with a 15dp right margin.
                        val params: RelativeLayout.LayoutParams = adTag.getLayoutParams() as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        params.setMargins(
                            0, 0,
                            DensityUtils.dpToPx(adTag.getContext(), 15f), 0
                        )
                    }
                }
            }
        }
    }

    /**
     * Clearing ad after cancelling means a later bind will not cancel the same handle twice. The
     * current view is left untouched.
     */
    override fun release() {
        ad?.cancel()
        ad = null
    }
}
