/*
 * Loads a unified native ad through AdMob custom-event mediation and hands it back as a mapper
 * that copies the ad's assets. requestNativeAd destroys any previous ad, builds native and video
 * options from the mediation request, and starts an AdLoader. On success the ad is stored, so a
 * later request or onDestroy can destroy it. Clicks and impressions are left to the SDK, because
 * the mapper binds the real ad to its container instead of recording them itself.
 */
package com.bravonex.ad.custom

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.bravonex.baselib.release.GdprCheckUtils

/**
 * 通过自定义事件自己去加载原生进条规格的广告(Adx的原生进条规格)
 * 使用的时候，通过在Admob SDK中配置申请的Adx广告单元id，这个CustomAdxNative会被Admob SDK调用
 * */
class CustomAdxNative : CustomEventNative {

    private var context: Context? = null
    private var unifiedNativeAd: UnifiedNativeAd? = null

    /**
     * Relays lifecycle events and tolerates a null listener; load success is not handled here
     * because it arrives through the forUnifiedNativeAd callback.
     */
    class NativeListenerAdapter(private val listener: CustomEventNativeListener?) :
        AdListener() {

        override fun onAdImpression() {
            listener?.onAdImpression()
        }

        override fun onAdLeftApplication() {
            listener?.onAdLeftApplication()
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            listener?.onAdFailedToLoad(errorCode)
        }

        override fun onAdClosed() {
            listener?.onAdClosed()
        }

        override fun onAdOpened() {
            listener?.onAdOpened()
        }

    }

    class NativeAdMapper(private val nativeAd: UnifiedNativeAd) : UnifiedNativeAdMapper() {
        /**
         * Binds the ad only when the container is a UnifiedNativeAdView; any other container is
         * left untouched.
         */
        override fun trackViews(container: View?, clickableAssets: MutableMap<String, View>?,
                                nonclickableAssets: MutableMap<String, View>?) {
            (container as? UnifiedNativeAdView)?.setNativeAd(nativeAd)
        }

        init {
            headline = nativeAd.headline
            body = nativeAd.body
            callToAction = nativeAd.callToAction
            starRating = nativeAd.starRating
            store = nativeAd.store
            icon = nativeAd.icon
            advertiser = nativeAd.advertiser
            // The image list is rebuilt as a new ArrayList that holds the same image objects.
            images = ArrayList<NativeAd.Image>()
            nativeAd.images.forEach {
                images.add(it)
            }
            price = nativeAd.getPrice()

            val bundle = Bundle()
            bundle.putAll(nativeAd.extras)
            extras = bundle

            // With both overrides off, click handling and impression recording stay with the SDK,
            // which matches trackViews binding the real ad to the view.
            setOverrideClickHandling(false)
            setOverrideImpressionRecording(false)
        }
    }

    override fun requestNativeAd(context: Context?, listener: CustomEventNativeListener?,
                                 id: String?, mediationAdRequest: NativeMediationAdRequest?, networkExtra: Bundle?) {
        this.context = context
        // Destroying the earlier ad before a new request means this instance holds at most one
        // loaded ad.
        unifiedNativeAd?.destroy()
        unifiedNativeAd = null

        val bundle = Bundle()
        if (!GdprCheckUtils.canShowPersonalizedAds()) {
            bundle.putString("npa", "1")
        }

        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()

        // Each option follows the mediation request when one is present, and otherwise defaults to
        // returning image URLs, one image and any orientation; video always starts muted.
        val adOptions =
            NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(mediationAdRequest?.nativeAdOptions?.shouldReturnUrlsForImageAssets() ?: true)
                .setRequestMultipleImages(mediationAdRequest?.nativeAdOptions?.shouldRequestMultipleImages() ?: false)
                .setImageOrientation(mediationAdRequest?.nativeAdOptions?.imageOrientation ?: NativeAdOptions.ORIENTATION_ANY)
                .setVideoOptions(videoOptions).build()

        // The loaded ad is stored before the listener is notified, so onDestroy or the next
        // request can release it.
        val builder = AdLoader.Builder(context, id)
            .forUnifiedNativeAd { ad ->
                unifiedNativeAd = ad
                listener?.onAdLoaded(NativeAdMapper(ad))
            }.withAdListener(NativeListenerAdapter(listener)).withNativeAdOptions(adOptions)

        val adLoader = builder.build()
        adLoader.loadAd(PublisherAdRequest.Builder().apply {
            setContentUrl("http://content.example/static/res/86/6f/Android.txt")
        }.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build())
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun onDestroy() {
        unifiedNativeAd?.destroy()
        unifiedNativeAd = null
    }
}
