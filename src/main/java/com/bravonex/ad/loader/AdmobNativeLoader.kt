/*
 * Loads native ads for one placement along one of two paths chosen by AdUnitHelper.isTargetAdUnit.
 * For a target placement the loader builds its own AdHolderListener, creates an
 * AdmobBannerDataHandle and keeps it in nativeHandle; otherwise it defers to the parent loader,
 * whose result lives in handle. isReady and takeAd use the same check, so each reads the field its
 * path fills, and takeAd empties that field before starting the next load.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.callback.AdHolderListener
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobBannerDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.log.AdLog
import com.bravonex.baselib.release.AdUnitHelper
import com.bravonex.baselib.config.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdmobNativeLoader(context: Context, placementId: String) :
    NativeBaseAdmobAdLoader<AdDataHandle>(context, placementId) {
    private val tag: String = "ImageSelectorAdmobAdLoader"
    private var nativeHandle: AdmobBannerDataHandle? = null

    override fun isReady(): Boolean {
        return if (isPlacementEnabled(placementId)) {
            nativeHandle != null
        } else {
            handle is AdmobNativeDataHandle
        }
    }

    override fun load() {
        // load stops when isLoadAllowed is false or checkPreconditions returns true, before either
        // path is chosen.
        if (!isLoadAllowed) return

        if (checkPreconditions()) {
            return
        }

        if (isPlacementEnabled(placementId)) {
            AppLogger.log("ImageSelectorLoader load ad.")
            AdLog.logMessage(tag, "load id = $placementId")

            val listener: AdHolderListener<AdDataHandle> = object : AdHolderListener<AdDataHandle>(callback) {
                override fun onAdLoaded() {
                    notifyLoaded(ad, callback)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    notifyFailure(errorCode, callback)
                }

                override fun onAdClicked() {
                    // Clicks and opens are forwarded only for AdmobNativeDataHandle instances.
                    if (ad is AdmobNativeDataHandle) {
                        notifyClicked(ad as AdmobNativeDataHandle, callback)
                    }
                }

                override fun onAdOpened() {
                    if (ad is AdmobNativeDataHandle) {
                        notifyOpened(ad as AdmobNativeDataHandle, callback)
                    }
                }
            }

            val h = AdmobNativeFactory.create(listener)
            h.loadAd(context, placementId)
            // Stored as soon as the request starts; notifyLoaded stores the loaded handle again.
            nativeHandle = h
        } else {
            super.load()
        }
    }

    override fun takeAd(): AdDataHandle? {
        if (!isBaseLibReady()) return null

        // Example: for a target placement with a stored handle, the callback is cleared, that
        // handle is returned, nativeHandle becomes null and load starts a fresh request.
        val ad: AdDataHandle?
        if (isPlacementEnabled(placementId)) {
            if (nativeHandle != null) {
                callback = null
            }
            ad = nativeHandle
            nativeHandle = null
        } else {
            if (handle != null) {
                callback = null
            }
            ad = handle
            handle = null
        }

        load()
        return ad
    }

    override fun notifyLoaded(
        ad: AdDataHandle?,
        listener: AdDataCallback<AdDataHandle>?
    ) {
        AdLog.logMessage("NativeAdmobAdLoader", "adLoaded")
        AppLogger.log("ImageSelectorLoader adLoaded.")
        // Only an AdmobBannerDataHandle is stored and announced; null or any other type is dropped
        // without notifying the listener.
        if (ad is AdmobBannerDataHandle) {
            nativeHandle = ad
            ad.scope.launch(Dispatchers.Main) {
                listener?.onAdLoaded(ad)
            }
        }
    }

    /**
     * Picks the path for load, isReady and takeAd; the answer must stay the same between load and
     * takeAd, or the ad ends up in the field that takeAd does not read.
     */
    private fun isPlacementEnabled(id: String): Boolean {
        return AdUnitHelper.isTargetAdUnit(id)
    }

    private class AdmobNativeFactory {
        companion object {
            fun create(adListener: AdListener): AdmobBannerDataHandle {
                return AdmobBannerDataHandle(adListener)
            }
        }
    }
}
