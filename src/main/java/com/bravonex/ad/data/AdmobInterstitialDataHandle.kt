/*
 * Creates an AdMob InterstitialAd on the main thread, stores it in data, then requests an ad with
 * the consent-dependent npa extra. Load events go to the AdListener passed in. show() and showAd()
 * display the stored ad, and in debug builds a toast names the mediation adapter that served it.
 * Call loadAd first, because showing does nothing until it has stored data.
 */
package com.bravonex.ad.data

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.release.GdprCheckUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AdmobInterstitial广告加载句柄
 */
class AdmobInterstitialDataHandle(
    private val adListener: AdListener
) : BaseAdDataHandle<Any?, Any?>() {

    var listener: InterstitialListener? = null

    fun loadAd(context: Context, placementId: String) {
        scope.launch(Dispatchers.Main) {
            val interstitialAd = InterstitialAd(
                context)
            interstitialAd.adUnitId = placementId
            interstitialAd.adListener = adListener
            // Stored before loading so the data property supplies the same instance to loadAd and show().
            data = interstitialAd
            val extras = Bundle()
            extras.apply { if (!GdprCheckUtils.hasConsent()) putString("npa", "1") }
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
            try {
                (data as InterstitialAd?)?.loadAd(adRequest)
            } catch (e: Error) {
                // An Error thrown by loadAd is not rethrown; the listener is told the load failed,
                // with code 0.
                adListener.onAdFailedToLoad(0)
            }
        }
    }

    fun show() {
        showAd(null)
    }

    fun showAd(ctx: Any?) {
        (data as InterstitialAd?)?.show()
        // The toast reads data after show(), so with no ad stored it names the adapter as null.
        if (DebugFlags.isDebug()) {
            Toast.makeText(TheApplication.getAppContext(),
                "ad loaded by ${(data as InterstitialAd?)?.mediationAdapterClassName}",
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface InterstitialListener {
        fun onAdLoaded(handle: AdmobInterstitialDataHandle) {}
        fun onAdShown(handle: AdmobInterstitialDataHandle) {}
        fun onAdFailedToLoad(handle: AdmobInterstitialDataHandle) {}
        fun onAdClicked(handle: AdmobInterstitialDataHandle) {}
        fun onAdLeft(handle: AdmobInterstitialDataHandle) {}
        fun onAdClosed(handle: AdmobInterstitialDataHandle) {}
    }
}
