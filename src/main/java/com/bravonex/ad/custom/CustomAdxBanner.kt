/*
 * Serves a banner through AdMob custom-event mediation by building its own AdView for the given ad
 * unit and size, then forwarding that view's events to the mediation listener. requestBannerAd
 * must run first, because it stores the view that the pause, resume and destroy hooks act on;
 * before then those hooks do nothing.
 */
package com.bravonex.ad.custom

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.bravonex.baselib.release.GdprCheckUtils

/**
 * 将自定义事件banner封装为AdView
 * */
class CustomAdxBanner : CustomEventBanner {

    private var adView: AdView? = null

    /**
     * Relays each AdView event one to one to the custom-event listener; on load it hands over the
     * view given at construction, which is the view the mediation layer will display.
     */
    class BannerAdListener(
        private val listener: CustomEventBannerListener,
        private val adView: View
    ) : AdListener() {

        override fun onAdLeftApplication() {
            listener.onAdLeftApplication()
        }

        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            listener.onAdFailedToLoad(errorCode)
        }

        override fun onAdClosed() {
            listener.onAdClosed()
        }

        override fun onAdOpened() {
            listener.onAdOpened()
        }

        override fun onAdLoaded() {
            listener.onAdLoaded(adView)
        }
    }

    /**
     * 加载一个adView
     * 加载完成后回调
     * */
    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener,
                                 param: String, size: AdSize, mediationAdRequest: MediationAdRequest, networkExtra: Bundle?) {

        val bundle = Bundle()
        // When personalized ads are not allowed, npa=1 in the AdMob extras bundle asks for
        // non-personalized ads; otherwise the bundle stays empty.
        if (!GdprCheckUtils.canShowPersonalizedAds()) {
            bundle.putString("npa", "1")
        }
        val builder = AdRequest.Builder().apply {
            setContentUrl("http://content.example/static/res/86/6f/Android.txt")
        }

        val adView = AdView(context).apply {
            adUnitId = param
            adSize = size
            adListener = BannerAdListener(listener, this)
            loadAd(builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build())
        }

        this.adView = adView
    }

    override fun onPause() {
        adView?.pause()
    }

    override fun onResume() {
        adView?.resume()
    }

    override fun onDestroy() {
        adView?.destroy()
    }
}
