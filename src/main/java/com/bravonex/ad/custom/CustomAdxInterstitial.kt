/*
 * Loads an interstitial through AdMob custom-event mediation by creating its own InterstitialAd
 * for the given unit and relaying its events to the mediation listener. requestInterstitialAd must
 * come before showInterstitial, since show only acts on the stored ad. onDestroy drops that
 * reference, and after that show does nothing.
 */
package com.bravonex.ad.custom

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.bravonex.baselib.release.GdprCheckUtils

/**
 * 通过自定义事件自己去加载实插值广告(Adx的实插值规格)
 * 使用的时候，通过在Admob SDK中配置申请的Adx广告单元id，这个CustomAdxInterstitial会被Admob SDK调用
 * */
class CustomAdxInterstitial : CustomEventInterstitial {

    private var interstitialAd: InterstitialAd? = null

    /**
     * Forwards each AdListener event unchanged to the custom-event listener, including the numeric
     * error code on load failure.
     */
    class InterstitialListenerAdapter(private val listener: CustomEventInterstitialListener) :
        AdListener() {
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
            listener.onAdLoaded()
        }
    }

    /**
     * 处理Admob SDK 所发出的"加载实插值广告"的请求
     * 处理结束后，通过listener返回处理结果
     * 需要注意的是，虽然我们处理没有出错，但是广告服务器可能没有广告返回
     * */
    override fun requestInterstitialAd(context: Context?, listener: CustomEventInterstitialListener?, adUnitId: String?,
                                       request: MediationAdRequest?, networkExtra: Bundle?) {
        interstitialAd = InterstitialAd(context).apply {
            this.adUnitId = adUnitId
            // With a null listener no adapter is set, so load results are reported to no one.
            adListener = listener?.let { InterstitialListenerAdapter(listener) }
        }

        val bundle = Bundle()
        // Same non-personalized flag as the banner path: npa=1 is set only when personalized ads
        // are not allowed.
        if (!GdprCheckUtils.canShowPersonalizedAds()) {
            bundle.putString("npa", "1")
        }

        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build()
        // A thrown Error during load is reported as a load failure with code 1 instead of
        // propagating to the SDK.
        try {
            interstitialAd?.loadAd(adRequest)
        } catch (e: Error) {
            e.printStackTrace()
            listener?.onAdFailedToLoad(1)
        }
    }

    override fun showInterstitial() {
        interstitialAd?.show()
    }

    override fun onDestroy() {
        interstitialAd = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

}
