/*
 * Wraps the Facebook InterstitialAd for one placement. load reports onLoaded at once for an ad
 * that is already ready; otherwise it creates a new InterstitialAd, registers a listener and
 * starts loading. Load results go to the base listener and clear the loading flag, while display,
 * click, dismissal and impression events go to interstitialListener. show displays the ad only
 * when isReady holds.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.bravonex.baselib.config.Logger

class FacebookInterstitialHandle(private val placementId: String) : InterstitialHandle() {
    private var interstitialAd: InterstitialAd? = null

    override fun load(context: Context) {
        Logger.log("load")
        // A ready ad is reported again instead of being reloaded, so repeated calls keep it.
        if (isReady()) {
            Logger.log("load isAdValid")
            listener?.onLoaded()
            return
        }

        // Replaces any earlier ad object that is not ready.
        interstitialAd = InterstitialAd(context, placementId)
        interstitialAd?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Logger.log("onInterstitialDisplayed")
                interstitialListener?.onDisplayed()
            }

            override fun onAdClicked(ad: Ad) {
                Logger.log("onAdClicked")
                interstitialListener?.onClicked()
            }

            override fun onInterstitialDismissed(ad: Ad) {
                Logger.log("onInterstitialDismissed")
                interstitialListener?.onDismissed()
            }

            override fun onError(ad: Ad, e: AdError?) {
                Logger.log("onError, ${e?.errorMessage}, code = ${e?.errorCode}")
                setLoading(false)
                listener?.onFailed()
            }

            override fun onAdLoaded(ad: Ad) {
                Logger.log("onAdLoaded")
                setLoading(false)
                listener?.onLoaded()
            }

            override fun onLoggingImpression(ad: Ad) {
                Logger.log("onLoggingImpression")
                interstitialListener?.onImpression()
            }
        })
        // The flag is set before loadAd so callers such as FacebookInterstitialLoader see a
        // request in progress; the listener clears it on success or error.
        setLoading(true)
        interstitialAd?.loadAd()
    }

    override fun isReady(): Boolean {
        val ad = interstitialAd
        // The ad must be loaded and not invalidated; an invalidated ad counts as not ready, so
        // show returns false.
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
    }

    override fun show(): Boolean {
        return if (isReady()) {
            interstitialAd?.show()
            true
        } else {
            false
        }
    }
}
