/*
 * Shows an AdMob native ad on the splash screen, either from an ad the splash loader already holds
 * or from a fresh load guarded by a timeout. displaySplashAd picks the path; load results come
 * back through loadCallback into handleAdLoaded or handleAdLoadFail, and a successful load posts
 * initUi to the main dispatcher, which sizes the media view, reports events and binds the ad in
 * fillNativeAdView. The lock, timedOut and isDestroyed together decide whether a late result still
 * reaches the Callback. destroy detaches the loader callback, the home key listener and the timer,
 * and hides the views.
 */
package com.bravonex.app.cloud.ad

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.config.AdConfig
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.loader.AdLoaderRegistry
import com.bravonex.ad.loader.SplashAdmobAdLoader
import com.bravonex.ad.log.AdLog
import com.bravonex.ad.splash.SplashAdDisplay
import com.bravonex.ad.tracking.SplashAdEvent
import com.bravonex.app.R
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.databinding.NativeAdSplashOuterViewBinding
import com.bravonex.app.databinding.NativeAdSplashViewBinding
import com.bravonex.baselib.analytics.grid.GridSplashAdEvent
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.homekey.HomeKeyWatcher
import com.bravonex.baselib.release.AdUnitHelper
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdmobSplashAdDelegate(private val inflatedView: View, cb: Callback) {

    private val tag = "AdmobSplashAdDelegate"

    /**
     * onAdFailed receives a reason string such as "onAdLoadTimeout", "onAdLoadFail" or "no valid
     * ad"; onAdSkipped fires on a click-area tap, when dataCallback runs, or in initUi when the ad
     * card root is missing outside mode 4.
     */
    interface Callback {
        fun onAdShown()
        fun onAdSkipped()
        fun onAdFailed(reason: String)
    }
    /**
     * The configured timeout is taken as seconds, so a value of 5 becomes a 5000 ms delay in
     * runRequestTimer; it is read once, at construction.
     */
    private val timeoutMillis: Int = AdConfig.getRequestTimeOut() * 1000

    private val dataBinding: NativeAdSplashOuterViewBinding?  by lazy {
        NativeAdSplashOuterViewBinding.bind(this.inflatedView)
    }

    /**
     * The card is inflated with no parent and is attached only when fillNativeAdView adds it to
     * adContainer.
     */
    private val adCardBinding: NativeAdSplashViewBinding?  by lazy {
        NativeAdSplashViewBinding.inflate(LayoutInflater.from(TheApplication.getAppContext()),
            null, false)
    }

    private val rootView: LinearLayout? by lazy {
        dataBinding?.rootLayout
    }

    private var clickView: View? = null
    private var adView: View? = null

    /**
     * The timeout path sets this to null, so any later callback?.… call does nothing.
     */
    private var callback : Callback? = cb
    private var adHandle: AdmobNativeDataHandle? = null

    private var splashLoader : SplashAdmobAdLoader? = null
    /**
     * Read once at construction: only modes 2, 4 and 6 fetch a loader, and in mode 4 a missing ad
     * card counts as a failure instead of a skip.
     */
    private var splashMode = SplashAdDisplay.getSplashOnCount()
    /**
     * Set by the timer coroutine and checked in handleAdLoaded, so a load that finishes after the
     * timeout is not shown.
     */
    private val timedOut = AtomicBoolean(false)
    private val lock = Any()
    private var isDestroyed = false
    private var timerJob : Job? = null

    /**
     * The data argument is ignored; handleAdLoaded takes the ad again from the loader with
     * takeValidAd.
     */
    private val loadCallback = object : AdDataCallback<AdDataHandle?> {
        override fun onAdLoaded(data: AdDataHandle?) {
            handleAdLoaded()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            handleAdLoadFail()
        }

        override fun onAdClicked(data: AdDataHandle?) {
        }
        override fun onAdOpened(data: AdDataHandle?) {
        }
    }

    /**
     * Installed on the ad handle with setCallback; it records user action 1, reports ACT_3 with
     * the adapter class name and ends the splash as skipped.
     */
    private val dataCallback: (AdmobNativeDataHandle) -> Unit = {
        dataHandle : AdmobNativeDataHandle ->
            SplashAdEvent.getInstance().setUserAction(1)
            GridSplashAdEvent(GridSplashAdEvent.ACT_3, dataHandle.data?.mediationAdapterClassName
                    , GridSplashAdEvent.ACT_NONE).reportAsync()
            callback?.onAdSkipped()
    }

    private val homeKeyListener = object : HomeKeyWatcher.HomeKeyListener {
        override fun onHomeKey(reason: String?) {
            if ("homekey" == reason) {
                GridSplashAdEvent(GridSplashAdEvent.ACT_6, adHandle?.data?.mediationAdapterClassName,
                    GridSplashAdEvent.ACT_NONE).reportAsync()
            }
        }
    }
    /**
     * Under the lock, a cached ad builds the UI at once on the calling thread; otherwise the timer
     * starts and a load begins. JVM monitors are reentrant, so handleAdLoadFail can take the same
     * lock from inside this block.
     */
    fun displaySplashAd() {
        synchronized(lock) {
            // Only these splash modes use the AdMob splash loader
            if (splashMode == 2 || splashMode == 4
                || splashMode == 6) {
                // The as? cast leaves splashLoader null when the registry returns another type,
                // which leads to handleAdLoadFail.
                splashLoader = AdLoaderRegistry.getAdLoader("ca-app-pub-0000000000000000/0000000005") as? SplashAdmobAdLoader
            }
            if (splashLoader != null) {
                // The callback is attached before takeValidAd and load so that the load below can
                // report back.
                splashLoader?.callback = loadCallback
                adHandle = splashLoader?.takeValidAd()
                AdLog.logInfo(tag, "displaySplashAd admobHandle: $adHandle")
                if (adHandle?.data != null) {
                    adHandle?.setCallback(dataCallback)
                    initUi()
                } else {
                    AdLog.logInfo(tag, "load admob Ad")
                    // The timer starts before load, so a load that never answers still ends in
                    // onAdFailed.
                    startRequestTimer()
                    splashLoader?.load()
                }
            } else {
                handleAdLoadFail()
            }
        }
    }

    fun destroy() {
        AdLog.logInfo(tag, "destroy")
        // Set first so an initUi already posted by handleAdLoaded sees it and does nothing.
        isDestroyed = true
        splashLoader?.callback = null
        HomeKeyWatcher.getInstance(TheApplication.getAppContext()).unregister(homeKeyListener)
        adHandle?.cancel()
        adHandle = null
        clickView?.setOnClickListener(null)
        timerJob?.cancel()
        timerJob = null
        rootView?.visibility = View.GONE
        adView?.visibility = View.GONE
    }

    private fun initUi() {
        AdLog.logInfo(tag, "initUi, ad handle = $adHandle, rootView = $rootView, splashMode = $splashMode")
        // Runs only while a handle is held; the data is checked separately further down.
        if (adHandle == null) {
            callback?.onAdFailed("no valid ad")
            return
        }

        clickView = dataBinding?.adClickArea
        // A tap counts as user action 2 and reports ACT_4 before skipping.
        clickView?.setOnClickListener{
            SplashAdEvent.getInstance().setUserAction(2)
            GridSplashAdEvent(GridSplashAdEvent.ACT_4, adHandle?.data?.mediationAdapterClassName
                    , GridSplashAdEvent.ACT_NONE).reportAsync()
            callback?.onAdSkipped()
        }
        adView = adCardBinding?.root
        if (adView === null) {
            callback?.apply {
                if (splashMode == 4) {
                    onAdFailed("no ParentView")
                } else {
                    onAdSkipped()
                }
            }
            return
        }

        // Usable width is the screen less 40dp; for example, a 1080 px screen at density 3 gives
        // 1080 - 120 = 960 px.
        val screenWidth = DensityUtils.getScreenWidth(TheApplication.getAppContext()) -
            DensityUtils.dp2px(TheApplication.getAppContext(), 40f)

        val adData = adHandle?.data
        if (adData != null) {
            val imgDrawable = adData.images?.getOrNull(0)
            var contentWidth = 0
            var contentHeight = 0
            var aspectRatio = 0f
            // Size and aspect ratio are read only when a first image exists; without a video
            // controller the ratio stays 0.
            if (imgDrawable != null) {
                contentWidth = imgDrawable.drawable.intrinsicWidth
                contentHeight = imgDrawable.drawable.intrinsicHeight
                aspectRatio = adData.videoController?.aspectRatio?: 0f
            }
            adCardBinding?.mediaView?.let {
                val mediaParams = it.layoutParams as FrameLayout.LayoutParams
                // The height is capped at the width: a 1200x628 image gives 960*628/1200 = 502 px,
                // while a 600x900 portrait image gives a square 960 px.
                if (contentHeight > 0 && contentWidth > 0) {
                    val maxHeight = if (contentHeight > contentWidth) contentWidth else contentHeight
                    mediaParams.width = screenWidth
                    mediaParams.height = screenWidth * maxHeight / contentWidth
                }
                // A video aspect ratio overrides the image size and is floored at 1.2: a ratio of
                // 1.0 gives 960/1.2 = 800 px, and 1.78 gives 960/1.78 = 539 px.
                if (aspectRatio > 0f) {
                    val maxAspectRatio = if (aspectRatio>1.2f) aspectRatio else 1.2f
                    mediaParams.width = screenWidth
                    mediaParams.height = (screenWidth/maxAspectRatio).toInt()
                }
                it.layoutParams = mediaParams
                it.visibility = View.VISIBLE
            }
            rootView?.visibility = View.VISIBLE
            // If the callback is already null (after a timeout), ACT_1, onAdShown and the home key
            // registration are all skipped, but the view is still shown and filled.
            callback?.apply {
                GridSplashAdEvent(GridSplashAdEvent.ACT_1, adHandle?.data?.mediationAdapterClassName,
                    GridSplashAdEvent.ACT_NONE).reportAsync()
                onAdShown()
                HomeKeyWatcher.getInstance(TheApplication.getAppContext()).register(homeKeyListener)
            }
            fillNativeAdView()
            if (DebugFlags.isDebug()) {
                val toast = Toast.makeText(TheApplication.getAppContext(),
                    "ad loaded by ${AdUnitHelper.extractLastSegment(adData.mediationAdapterClassName)}",
                    Toast.LENGTH_LONG)
                toast.show()
            }
        } else {
            // ACT_2 is reported with an empty adapter name because no ad data exists to read it
            // from.
            callback?.apply {
                GridSplashAdEvent(GridSplashAdEvent.ACT_2, "", GridSplashAdEvent.ACT_NONE).reportAsync()
                onAdFailed("ad object is null")
            }
            AppLogger.logException(Throwable("get admob ad object null, isDestroy = $isDestroyed"))
        }
    }

    private fun fillNativeAdView() {
        // The card root is bound only when it is a UnifiedNativeAdView; asset views are registered
        // before setNativeAd, which the SDK reads when the ad is set.
        if (splashMode == 2 || splashMode == 4 || splashMode == 6) {
            adHandle?.data?.run {
                (adCardBinding?.root as? UnifiedNativeAdView)?.let { adView ->
                    dataBinding?.adContainer?.removeAllViews()

                    adCardBinding?.bodyText?.text = body
                    adView.bodyView = adCardBinding?.bodyText

                    adCardBinding?.headlineText?.text = headline
                    adView.headlineView = adCardBinding?.headlineText

                    adCardBinding?.callToActionText?.text = callToAction
                    adView.callToActionView = adCardBinding?.callToActionText

                    val mediaView = adCardBinding?.mediaView?.apply {
                        visibility = View.VISIBLE
                    }
                    adView.mediaView = mediaView
                    dataBinding?.adContainer?.addView(adView)
                    adView.setNativeAd(this)
                }
            }
        }
    }

    private fun startRequestTimer() {
        // The job runs in GlobalScope, so it outlives any screen; only cancelTimer or destroy
        // stops it.
        timerJob = GlobalScope.launch(Dispatchers.Default) {
            runRequestTimer()
        }
    }

    private suspend fun runRequestTimer() {
        try {
            // Cancelling the job interrupts delay with a CancellationException, which is caught
            // below and only logged.
            kotlinx.coroutines.delay(timeoutMillis.toLong())
            // This block runs on a Default dispatcher thread, so onAdFailed is called off the main
            // thread here.
            synchronized(lock) {
                AdLog.logInfo(tag, "Timeout")
                timedOut.set(true)
                callback?.onAdFailed("onAdLoadTimeout")
                callback = null
            }
        } catch (e : CancellationException) {
            AdLog.logInfo(tag, "timer is canceled.")
        }
    }

    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * The timer is cancelled and the pop is recorded before the checks, even when the result is
     * then dropped because of a timeout or destroy.
     */
    private fun handleAdLoaded() {
        cancelTimer()
        SplashAdDisplay.recordPopShown()
        synchronized(lock) {
            AdLog.logInfo(tag, "onAdLoaded AdLoader: $splashLoader")
            if (splashLoader != null && !timedOut.get() && !isDestroyed) {
                SplashAdEvent.getInstance().setReqResult(1)
                adHandle = splashLoader?.takeValidAd()
                AdLog.logInfo(tag, "onAdLoaded handle: " + adHandle)
                if (adHandle?.data != null) {
                    adHandle?.setCallback(dataCallback)
                    // initUi is moved to the main thread, and isDestroyed is checked again because
                    // destroy may run before the posted block does.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (!isDestroyed) {
                            initUi()
                        }
                    }
                } else {
                    handleAdLoadFail()
                }
            }
        }
    }

    /**
     * This is reached from loadCallback, from displaySplashAd when there is no loader (only
     * onAdFailed then runs), and from handleAdLoaded when no ad can be taken.
     */
    private fun handleAdLoadFail() {
        cancelTimer()
        adView = null
        synchronized(lock) {
            AdLog.logInfo(tag, "onAdLoadFail AdLoader: $splashLoader")
            val loader = splashLoader
            if (loader != null) {
                SplashAdEvent.getInstance().setReqFailReason(loader.errorCode)
                SplashAdEvent.getInstance().setReqResult(2)
                SplashAdEvent.getInstance().report()
                // The loader callback is detached after the failure is reported, so this loader
                // sends no further results here.
                loader.callback = null
            }
            callback?.onAdFailed("onAdLoadFail")
        }
    }
}
