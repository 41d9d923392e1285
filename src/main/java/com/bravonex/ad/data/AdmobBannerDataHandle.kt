/*
 * Loads one AdMob banner into an AdView on the main thread and keeps the view in data. The
 * caller's AdListener is attached to the view and, if it is an AdHolderListener, it is also given
 * this handle. cancel stops pending work and destroys the stored view.
 */
package com.bravonex.ad.data

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.bravonex.ad.callback.AdHolderListener
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.release.GdprCheckUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AdmobBanner广告加载句柄
 */
class AdmobBannerDataHandle(
    private val adListener: AdListener
) : BaseAdDataHandle<AdView, Any>() {

    fun loadAd(context: Context, placementId: String) {
        scope.launch(Dispatchers.Main) {
            val extras = Bundle()
            // Without consent, the npa extra asks AdMob for non-personalized ads; with consent the
            // bundle stays empty.
            extras.apply { if (!GdprCheckUtils.hasConsent()) putString("npa", "1") }
            val adBuilder = AdRequest.Builder()
            adBuilder.setContentUrl("http://dl.vendor.example/static/res/86/6f/PG_Android.txt")
            val bannerAd = AdView(context)
            bannerAd.adUnitId = placementId
            bannerAd.adSize = AdSize.BANNER
            bannerAd.adListener = adListener
            val adCallback = bannerAd.adListener
            // Only an AdHolderListener receives this handle through its ad property; other
            // listeners are left unchanged.
            if (adCallback is AdHolderListener<*>) {
                @Suppress("UNCHECKED_CAST")
                (adCallback as AdHolderListener<AdDataHandle?>).ad = this@AdmobBannerDataHandle
            }
            try {
                bannerAd.loadAd(adBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build())
            } catch (e: Error) {
                // Only an Error is caught and logged here, and the view is still stored in data
                // afterwards.
                AppLogger.logException(e)
            }
            data = bannerAd
        }
    }

    override fun cancel() {
        super.cancel()
        data?.destroy()
    }
}
