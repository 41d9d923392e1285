/*
 * Shows an AdMob unified native ad in a large light banner layout. setupNativeViews inflates the
 * binding, registers the headline, icon, call-to-action and media views with the
 * UnifiedNativeAdView, and stores that view as the holder's view. populateNativeAd later casts the
 * same dataBinding and view fields to fill in the ad's text and images, so setupNativeViews has to
 * run first. Glide loads the icon and the large image with memory and disk caching turned off, and
 * its listeners switch between placeholders and the loaded images.
 */
package com.bravonex.app.cloud.ad

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.app.R
import com.bravonex.app.databinding.CloudlibNativeBannerAdmobAdLightLargeBinding
import com.bravonex.baselib.common.TheApplication

class AdmobNativeBannerHolder(context:Context):AdmobNativeBannerHolder2(context) {

    /**
     * Every call inflates a new binding and overwrites dataBinding, so populateNativeAd fills the
     * views registered in setupNativeViews only if this is not called again in between.
     */
    override fun inflateBinding(): ViewDataBinding {

        dataBinding = CloudlibNativeBannerAdmobAdLightLargeBinding.inflate(LayoutInflater.from(context),
                container, false)

        return dataBinding
    }

    override fun populateNativeAd() {
        val binding = dataBinding as CloudlibNativeBannerAdmobAdLightLargeBinding

        val adTitle = binding.nativeBannerLayout.adHeadline
        val adIcon = binding.nativeBannerLayout.adIcon
        val adBtn = binding.nativeBannerLayout.adBtn
        val adIconPlaceHolder = binding.nativeBannerLayout.iconPlaceHolder
        val adBigImgPlaceHolder = binding.nativeBannerLayout.imageViewPlaceHolder
        val adCardBigImg = binding.nativeBannerLayout.imageselectorAdCardBigImg

        // Ad handles of any other type are ignored, and null data leaves every view as it was.
        if (ad is AdmobNativeDataHandle) {
            (ad as AdmobNativeDataHandle).data?.apply {
                //加载icon图片
                val requestListener = object : RequestListener<Drawable> {
                    // onResourceReady returns false so Glide still delivers the result to the target.
                    // These listeners only toggle visibility.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                                  isFirstResource: Boolean): Boolean {
                        // On failure the bundled fallback icon is shown; returning true marks the
                        // failure as handled, so Glide does not apply its own error handling to
                        // the target.
                        adIconPlaceHolder.setVisibility(View.GONE)
                        adIcon.setImageResource(R.drawable.icon_lanchbrowser)
                        adIcon.setVisibility(View.VISIBLE)
                        return true
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                                     dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        adIconPlaceHolder.setVisibility(View.GONE)
                        adIcon.setVisibility(View.VISIBLE)
                        return false
                    }
                }

                // The source falls back from the ad's drawable to its URI and then to the bundled
                // icon, so an ad with no icon still loads a local image.
                Glide.with(TheApplication.getAppContext())
                        .load(icon?.drawable ?: icon?.uri ?: R.drawable.icon_lanchbrowser)
                        .dontAnimate()
                        .priority(Priority.IMMEDIATE)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(requestListener)
                        .into(adIcon)

                adTitle?.apply {
                    adTitle.text = headline
                }

                // Only the first image is used, and only when its URI string is not empty; the
                // drawable is still preferred over the URI when both exist. Otherwise the large
                // image views keep their current visibility.
                if (images.isNotEmpty() && !TextUtils.isEmpty(images[0]?.uri?.toString())) {
                    //加载多媒体图片
                    var imgSource: Any? = null
                    val requestImageListener = object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                                      isFirstResource: Boolean): Boolean {
                            // On failure the placeholder is shown and the large image hidden;
                            // returning false lets Glide go on with its usual error handling for
                            // the target.
                            adBigImgPlaceHolder.setVisibility(View.VISIBLE)
                            adCardBigImg.setVisibility(View.GONE)
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                                         dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            adBigImgPlaceHolder.setVisibility(View.GONE)
                            adCardBigImg.setVisibility(View.VISIBLE)
                            return false
                        }
                    }

                    imgSource = images[0]?.drawable ?: images[0]?.uri

                    Glide.with(TheApplication.getAppContext())
                            .load(imgSource)
                            .priority(Priority.IMMEDIATE)
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(requestImageListener)
                            .into(adCardBigImg)
                }

                //setUnifiedNativeAd
                (view as UnifiedNativeAdView).setNativeAd(this)

                // Call-to-action text that is null or empty falls back to the fixed label "Learn
                // More".
                adBtn?.apply {
                    text = if (TextUtils.isEmpty(callToAction)) "Learn More" else callToAction
                }
            }
        }
    }

    override fun setupNativeViews() {

        // inflateBinding also stores this binding in dataBinding, which populateNativeAd reads
        // later.
        val binding: CloudlibNativeBannerAdmobAdLightLargeBinding = inflateBinding() as CloudlibNativeBannerAdmobAdLightLargeBinding

        val adView = binding.nativeAdView

        adView.setHeadlineView(binding.nativeBannerLayout.adHeadline)
        adView.setIconView(binding.nativeBannerLayout.adIcon)
        adView.setCallToActionView(binding.nativeBannerLayout.adBtn)

        // Registering the media view lets the native ad view show the ad's main media in it.
        val mediaView = binding.nativeBannerLayout.adMediaView
        mediaView.apply {
            visibility = View.VISIBLE
            adView.mediaView = this
        }

        adView.visibility = View.VISIBLE

        // populateNativeAd casts view back to UnifiedNativeAdView to attach the ad.
        view = adView
    }
}
