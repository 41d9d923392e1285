/*
 * Loads AdMob interstitial ads and passes their events to an InterstitialAdCallback. load first
 * runs checkSkip, which reports a negative code and stops when the base lib, DialogUtils
 * availability or cloud ads fail. Otherwise load builds an AdHolderListener, creates a data handle
 * through the private factory and starts the request. Listener events reach adLoaded,
 * adFailedToLoad and adClicked, which post to the callback on the main dispatcher. pollAd returns
 * the stored handle and starts the next load.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.callback.AdHolderListener
import com.bravonex.ad.callback.InterstitialAdCallback
import com.bravonex.ad.data.AdmobInterstitialDataHandle
import com.bravonex.ad.log.AdLog
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.config.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class AdmobInterstitialLoader(
    context: Context,
    placementId: String
) : AdLoader2<AdmobInterstitialDataHandle, InterstitialAdCallback>(context, placementId) {
    override fun load() {
        if (checkSkip()) return

        if (!isPreloadEnabled()) {
            return
        }

        AppLogger.log("AdmobInterstitialAdLoader load ad.")
        AdLog.logMessage("InterstitialAdmobAdLoader", "load")
        // The listener is created before its handle, and its ad field is assigned only after
        // loadAd returns, so the event methods must cope with a null ad.
        val listener: AdHolderListener<AdmobInterstitialDataHandle?> =
            object : AdHolderListener<AdmobInterstitialDataHandle?>(callback) {
                override fun onAdLoaded() {
                    adLoaded(ad, callback)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adFailedToLoad(errorCode, callback)
                }

                override fun onAdOpened() {
                    // Shown, left and closed events go to the handle's own listener, not to the
                    // loader callback.
                    ad?.listener?.onAdShown(ad!!)
                }

                override fun onAdLeftApplication() {
                    ad?.listener?.onAdLeft(ad!!)
                }

                override fun onAdClicked() {
                    if (ad != null) {
                        adClicked(ad!!, callback)
                    }
                }

                override fun onAdClosed() {
                    ad?.listener?.onAdClosed(ad!!)
                }
            }

        // The factory wraps the listener in a new AdmobInterstitialDataHandle, and loadAd starts
        // the request for this placement.
        val handle = AdmobInterstitialFactory.create(listener).apply {
            loadAd(context, placementId)
        }

        // Links the listener to its handle so later events can pass it to adLoaded and the
        // handle's listener.
        listener.ad = handle
    }

    // Reports the reason to the callback and returns true when load() must stop here.
    protected fun checkSkip(): Boolean {
        // Codes sent to the callback: -100 base lib not ready, -102 no network, -103 cloud ads
        // disabled.
        if (!isBaseLibReady()) {
            adFailedToLoad(-100, callback)
            return true
        }

        // Checks run in order and the first failure returns, so when the base lib is not ready and
        // there is also no network, only -100 is sent.
        if (!DialogUtils.isAvailable()) {
            adFailedToLoad(-102, callback)
            return true
        }

        if (!isCloudAdsEnabled()) {
            adFailedToLoad(-103, callback)
            return true
        }

        return false
    }

    /**
     * Returns the current handle, or null while the base lib is not set up, and starts another load.
     * The callback is cleared only when a handle is handed out.
     */
    open fun pollAd(): AdmobInterstitialDataHandle? {
        if (!isBaseLibReady()) return null

        // The callback is dropped only when there is a handle to give out, so a caller polling
        // before any load finished keeps receiving events.
        if (this.handle != null) {
            callback = null
        }

        val handle = this.handle
        // The next request starts before returning; handle is not reset here, so it still refers
        // to the returned ad until adLoaded stores a newer one.
        load()
        return handle
    }

    protected open fun adLoaded(
        ad: AdmobInterstitialDataHandle?,
        callback: AdDataCallback<AdmobInterstitialDataHandle>?
    ) {
        AdLog.logMessage("InterstitialAdmobAdLoader", "adLoaded")
        AppLogger.log("AdmobInterstitialAdLoader adLoaded.")
        // Stored even when null, so a load event that arrives with no linked handle replaces any
        // earlier handle with null.
        this.handle = ad
        if (ad != null) {
            // The callback runs on the main dispatcher inside the handle's own scope.
            ad.scope.launch(Dispatchers.Main) {
                callback?.onAdLoaded(ad)
            }
        }
    }

    protected open fun adFailedToLoad(
        errorCode: Int,
        callback: AdDataCallback<AdmobInterstitialDataHandle>?
    ) {
        AdLog.logMessage("InterstitialAdmobAdLoader", "adFailedToLoad: $errorCode")
        AppLogger.log("AdmobInterstitialAdLoader adFailedToLoad: $errorCode")
        // No handle is available for a failure, so it is posted through GlobalScope on the main
        // dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            callback?.onAdFailedToLoad(errorCode)
        }
    }

    protected open fun adClicked(
        ad: AdmobInterstitialDataHandle,
        callback: AdDataCallback<AdmobInterstitialDataHandle>?
    ) {
        ad.scope.launch(Dispatchers.Main) {
            callback?.onAdClicked(ad)
        }
    }

    protected fun isPreloadEnabled(): Boolean {
        // Always true, so load never stops at this check.
        return true
    }

    companion object

    /**
     * The only place load creates interstitial handles, keeping their construction in one spot.
     */
    private class AdmobInterstitialFactory {
        companion object {
            fun create(listener: AdListener): AdmobInterstitialDataHandle {
                return AdmobInterstitialDataHandle(listener)
            }
        }
    }
}
