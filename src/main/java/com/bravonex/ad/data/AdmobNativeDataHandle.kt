/*
 * Requests one AdMob unified native ad on the main thread through an AdLoader. When an ad arrives,
 * it is stored in data and loadListener is called with this handle. All other ad events go to the
 * supplied AdListener. Consent decides whether the npa extra is sent. cancel stops pending work
 * and destroys the ad in data, if there is one.
 */
package com.bravonex.ad.data

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.release.GdprCheckUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AdmobNative广告加载句柄
 */
class AdmobNativeDataHandle(
    private val loadListener: (AdmobNativeDataHandle) -> Unit,
    private val adListener: AdListener
) : BaseAdDataHandle<UnifiedNativeAd, (AdmobNativeDataHandle) -> Unit>() {

    fun loadAd(context: Context, placementId: String) {
        scope.launch(Dispatchers.Main) {
            val extras = Bundle()
            extras.apply { if (!GdprCheckUtils.hasConsent()) putString("npa", "1") }
            // Video assets in the native ad start muted.
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            // Returning URLs only is turned off, so the SDK downloads the image assets itself.
            val adOptions = NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(false)
                .setVideoOptions(videoOptions)
                .build()
            try {
                AdLoader.Builder(context, placementId)
                    .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                        override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                            // Stored before notifying so loadListener can read the ad through
                            // the data property.
                            data = ad
                            loadListener(this@AdmobNativeDataHandle)
                        }
                    })
                    .withAdListener(adListener)
                    .withNativeAdOptions(adOptions)
                    .build()
                    .loadAd(
                        PublisherAdRequest.Builder()
                            .setContentUrl(
                                "http://dl.vendor.example/static/res/86/6f/PG_Android.txt")
                            .addNetworkExtrasBundle(AdMobAdapter::class.java,
                                extras)
                            .build())
            } catch (e: Error) {
                // Only an Error from building or starting the request is caught and logged;
                // loadListener is not called in that case.
                AppLogger.logException(e)
            }
        }
    }

    /**
     * Cancelling the scope first stops a load that has not started yet; any ad already in data is
     * then destroyed.
     */
    override fun cancel() {
        super.cancel()
        data?.destroy()
    }
}
