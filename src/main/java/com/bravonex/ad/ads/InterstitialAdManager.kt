/*
 * Decides when to preload and show interstitial, native result-page and Facebook ads, using
 * counters kept in AppPreferences and remote switches read from ProStatus. showResultAd and
 * showInterstitial split on ProStatus.getAdMode(): modes 1–3 take the AdMob or native-activity
 * path and any other mode takes the Facebook loader path. showResultPageAd runs a separate
 * leave-result flow with its own counters and sampling. The singleton shares the adShowing and
 * loading flags and the lazily created loaders with every caller. Counters are tied to a stored
 * timestamp and are zeroed once that timestamp is no longer today. The preload calls are expected
 * to run before the show calls, because the show paths only poll loaders that have already loaded.
 */
package com.bravonex.ad.ads

import android.app.Activity
import com.google.android.gms.ads.InterstitialAd
import com.bravonex.ad.callback.AdConfigSource
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.config.AdConfig
import com.bravonex.ad.data.AdmobInterstitialDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.loader.AdLoaderRegistry
import com.bravonex.ad.loader.AdmobInterstitialLoader
import com.bravonex.ad.loader.ContentNativeAdLoader
import com.bravonex.ad.loader.FacebookInterstitialLoader
import com.bravonex.ad.loader.InterstitialHandle
import com.bravonex.ad.view.ActivityAdView
import com.bravonex.app.iab.IabUtils
import com.bravonex.baselib.analytics.grid.AdEventBuilder
import com.bravonex.baselib.analytics.grid.AdTracker
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.config.ProStatus
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.cloudlib.CloudLibManager
import com.bravonex.cloudlib.ads.AdUserUtils

/**
 * Being an object, one instance holds the flags and loaders for the whole process, so state set by
 * one caller's show flow is seen by every other caller.
 */
object InterstitialAdManager {
    /** Java callers reach this object as InterstitialAdManager.Companion. */
    @JvmField
    val Companion = this

    /** Kotlin callers read the result-page native loader under this name. */
    val resultPageAdLoader2: ContentNativeAdLoader?
        get() = getResultPageAdLoader()

    // region Listeners
    interface AdCallback {
        // Called when the ad is actually shown or records an impression; on the AdMob path this
        // comes through the loader's shown source.
        fun onAdSucceeded()
        // Ends the caller's ad flow; the show methods call it directly when nothing is shown, or
        // later when the shown ad or activity view closes.
        fun onAdFinished()
    }

    interface AdShowListener {
        /**
         * Fired from the result-page native loader callback installed in preloadAds once that
         * loader reports a loaded ad.
         */
        fun onAdReady()
    }
    // endregion

    // region Fields
    private var adShowing = false
    /**
     * canShowAd refuses to show while this is true; showInterstitialAd clears it on each of its
     * exit paths.
     */
    private var loading = false
    private var adShowListener: AdShowListener? = null
    /**
     * The safe cast yields null when the registry returns some other loader type, which is why
     * every user of the getter checks for null.
     */
    private val resultPageAdLoaderHolder by lazy { AdLoaderRegistry.getAdLoader("ca-app-pub-0000000000000000/0000000003") as? ContentNativeAdLoader }
    /**
     * This is a hard cast, so a registry entry of another type throws ClassCastException on first
     * access rather than yielding null.
     */
    private val facebookInterstitialLoaderHolder: FacebookInterstitialLoader by lazy { AdLoaderRegistry.getPlacementLoader("000000000000000_0000000000000000") as FacebookInterstitialLoader }
    /**
     * Both holders look up the same post-loader key: this one serves showInterstitial and
     * preloadAds, and the next one serves the leave-result flow.
     */
    private val result684LoaderHolder by lazy { AdLoaderRegistry.getPostLoader("YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID") as? AdmobInterstitialLoader }
    private val leaveResultLoaderHolder by lazy { AdLoaderRegistry.getPostLoader("YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID") as? AdmobInterstitialLoader }
    // endregion

    // region Public API
    fun getAdShowListener(): AdShowListener? = adShowListener

    fun isAdShowing(): Boolean = adShowing

    fun setAdShowListener(listener: AdShowListener?) {
        adShowListener = listener
    }

    /**
     * Preloading runs only if the leave-result gate passes, and that gate can itself reset the
     * day's counters and stamp the saved-time preference.
     */
    fun preloadLeaveResultAd() {
        if (!shouldShowResultAd(false)) return
        getLeaveResultAdmobLoader()?.load()
    }

    /**
     * Returns true only when the native loader exists and is ready, and either no interstitial is
     * showing or the result card ad is switched off. If the loader was skipped and is not ready,
     * the caller's callback is installed so that a later load can reach it, but the call still
     * returns false.
     */
    fun checkResultPageAd(callback: AdDataCallback<AdmobNativeDataHandle>): Boolean {
        val loader = getResultPageAdLoader()
        var ready = false
        if (loader != null) {
            if (!adShowing || !AdConfig.isResultCardAdEnabled()) {
                ready = loader.isReady()
                if (loader.isSkipped() && !ready) {
                    loader.callback = callback
                }
            }
        }
        return ready
    }

    /**
     * Ad modes 1, 2 and 3 go to the AdMob/native preload; any other value, including 0, loads the
     * Facebook interstitial instead.
     */
    fun showResultAd(fromPage: Int, isResultPage: Boolean) {
        val status = ProStatus.getAdMode()
        if (status == 1 || status == 2 || status == 3) {
            preloadAds(fromPage, isResultPage)
        } else {
            showFacebookAd()
        }
    }

    /**
     * Uses the same mode split as showResultAd, so callers should preload with the same mode they
     * show with.
     */
    fun showInterstitial(fromPage: Int, isResultPage: Boolean, activity: Activity?, callback: AdCallback?, style: Int) {
        val status = ProStatus.getAdMode()
        if (status == 1 || status == 2 || status == 3) {
            showInterstitialAd(fromPage, isResultPage, activity, callback, style)
        } else {
            checkAdReadyAndLoad(callback)
        }
    }

    /**
     * The flow counter is increased on both branches, so every call advances the sampling in
     * isSampledIn. With sample rate 2, only calls made when the count is 0, 3, 6 and so on pass
     * the gate.
     */
    fun showResultPageAd(callback: AdCallback?, style: Int) {
        if (!shouldShowResultAd(true)) {
            callback?.onAdFinished()
            val sessionCount = AppPreferences.getInstance().getLeaveResultPageAdShowFlowTimes()
            AppPreferences.getInstance().setLeaveResultPageAdShowFlowTimes(sessionCount + 1)
        } else {
            val loader = getLeaveResultAdmobLoader()
            if (loader != null && loader.isReady()) {
                val shown = object : AdConfigSource<AdmobInterstitialDataHandle> {
                    override fun onAdLoaded(config: AdmobInterstitialDataHandle) {}
                    override fun onAdFailedToLoad(errorCode: Int) {}
                    override fun onAdShown(config: AdmobInterstitialDataHandle) { callback?.onAdSucceeded() }
                    override fun onAdClicked(config: AdmobInterstitialDataHandle) {}
                }
                // The callback is set before pollAd so the loader holds it at the moment the ad is
                // taken.
                loader.callback = shown
                val ad = loader.pollAd()
                if (ad != null) {
                    ad.listener = object : AdmobInterstitialDataHandle.InterstitialListener {
                        // For this ad, being closed ends the flow. pollAd clears the loader's
                        // callback, so the handle hands its shown event to the one above.
                        override fun onAdShown(data: AdmobInterstitialDataHandle) { shown.onAdShown(data) }
                        override fun onAdClosed(data: AdmobInterstitialDataHandle) { callback?.onAdFinished() }
                        override fun onAdLoaded(data: AdmobInterstitialDataHandle) {}
                        override fun onAdClicked(data: AdmobInterstitialDataHandle) {}
                    }
                    ad.show()
                    // The show count and timestamp are written after show(); shouldShowResultAd
                    // compares the count with getLeaveResultMaxShows and uses the timestamp for
                    // its day reset.
                    AppPreferences.getInstance().setLeaveResultPageAdShowTimes(AppPreferences.getInstance().getLeaveResultPageAdShowTimes() + 1)
                    AppPreferences.getInstance().setLeaveResultPageAdLastShowAdTime(System.currentTimeMillis())
                } else {
                    callback?.onAdFinished()
                }
            } else {
                callback?.onAdFinished()
            }
            // This increment comes after the decision, so the next call samples against the next
            // flow number.
            val sessionCount = AppPreferences.getInstance().getLeaveResultPageAdShowFlowTimes()
            AppPreferences.getInstance().setLeaveResultPageAdShowFlowTimes(sessionCount + 1)
        }
    }
    // endregion

    // region Private: preload logic
    private fun preloadAds(fromPage: Int, isResultPage: Boolean) {
        // region private: preloadAds - reset daily counters if new day
        val now = System.currentTimeMillis()
        // When the last interstitial show was not today, all three business counters restart at
        // zero before any limit is checked.
        val prefs = AppPreferences.getInstance()
        if (!FragmentUtils.isSameDay(now, prefs.getBusinessResultPageLastShowAdTime())) {
            prefs.setBusinessResultPageShowInterstitialTime(0)
            prefs.setBusinessResultPageInterstitialAdDisplayTimes(0)
            prefs.setBusinessResultPageShowNativeTimes(0)
        }
        // endregion

        if (AdUserUtils.isNewUserAvoid()) {
            return
        }

        // Load native result page ad
        getResultPageAdLoader()?.callback = object : AdDataCallback<AdmobNativeDataHandle> {
            override fun onAdLoaded(data: AdmobNativeDataHandle) {
                getAdShowListener()?.onAdReady()
            }
            override fun onAdFailedToLoad(errorCode: Int) {}
            override fun onAdShown(data: AdmobNativeDataHandle) {}
            override fun onAdClicked(data: AdmobNativeDataHandle) {}
        }
        getResultPageAdLoader()?.load()

        // The native ad above loads whatever the placement, but the interstitial loads only when
        // the placement, the promo switch and the daily limit all allow it.
        if (!isPlacementAllowed(fromPage, isResultPage)) {
            return
        }
        if (!ProStatus.isPromoEnabled() || hasReachedDailyLimit()) {
            return
        }
        getResult684AdmobLoader()?.load()
    }
    // endregion

    // region Private: facebook ad
    private fun showFacebookAd() {
        // The Facebook path only preloads; showing happens later in checkAdReadyAndLoad.
        if (!isFacebookAdAllowed()) {
            return
        }
        getFacebookInterstitialLoader().load()
    }

    private fun checkAdReadyAndLoad(callback: AdCallback?) {
        if (!isFacebookAdAllowed()) {
            callback?.onAdFinished()
            return
        }
        // The loader either hands back a handle or starts a load. Only a handle that is an
        // InterstitialHandle and already ready is shown; otherwise the flow ends at once.
        val ad = getFacebookInterstitialLoader().getHandleOrLoad()
        if (ad is InterstitialHandle && ad.isReady()) {
            ad.interstitialListener = object : InterstitialHandle.InterstitialListener {
                override fun onDisplayed() {
                    // Each display stamps the time and raises the shared show count that
                    // isFacebookAdAllowed compares with its limit of 3.
                    AppPreferences.getInstance().setBusinessResultPageLastShowAdTime(System.currentTimeMillis())
                    val count = AppPreferences.getInstance().getBusinessResultPageShowInterstitialTime() + 1
                    AppPreferences.getInstance().setBusinessResultPageShowInterstitialTime(count)
                }
                override fun onImpression() { callback?.onAdSucceeded() }
                override fun onDismissed() { callback?.onAdFinished() }
            }
            ad.show()
        } else {
            callback?.onAdFinished()
        }
    }

    /**
     * A count of 2 allows one more show, while 3 blocks it until the next day's reset. Premium
     * users and held-back new users are always refused.
     */
    private fun isFacebookAdAllowed(): Boolean {
        // region private: isFacebookAdAllowed - daily limit check with 3 ad limit
        val now = System.currentTimeMillis()
        val prefs = AppPreferences.getInstance()
        if (!FragmentUtils.isSameDay(now, prefs.getBusinessResultPageLastShowAdTime())) {
            prefs.setBusinessResultPageShowInterstitialTime(0)
        }
        val count = prefs.getBusinessResultPageShowInterstitialTime()
        Logger.log("allowedResultAd, showTimes = $count, showLimit = 3, AdUtils.isNewUserAvoid() = ${AdUserUtils.isNewUserAvoid()}")
        return 3 > count && !AdUserUtils.isNewUserAvoid() && !IabUtils.isPremiumUser()
        // endregion
    }

    /**
     * A limit of 0 means no limit. With a limit of 5, a stored display count of 5 counts as
     * reached.
     */
    private fun hasReachedDailyLimit(): Boolean {
        val limit = ProStatus.getDailyShowLimit()
        return limit != 0 && AppPreferences.getInstance().getBusinessResultPageInterstitialAdDisplayTimes() >= limit
    }
    // endregion

    // region Private: show interstitial with style branching
    private fun showInterstitialAd(fromPage: Int, isResultPage: Boolean, activity: Activity?, callback: AdCallback?, style: Int) {
        val now = System.currentTimeMillis()
        val prefs = AppPreferences.getInstance()
        // This is today's displayed-interstitial count, zeroed by preloadAds on a new day and
        // raised after each display.
        val displayCount = prefs.getBusinessResultPageInterstitialAdDisplayTimes()

        // Determine session limit and max count
        var passedSessionLimit = false
        var passedMaxCount = false

        // The day's first display is gated by checkSessionLimit; later displays are gated by
        // incrementShowCount, which counts calls since the last show. Either gate returns true
        // only once enough calls have been made, so display can go ahead.
        if (displayCount == 0) {
            passedSessionLimit = checkSessionLimit(now)
            passedMaxCount = true
        } else {
            passedMaxCount = incrementShowCount()
            passedSessionLimit = true
        }

        // adType 3 marks the native activity ad and 1 the interstitial; sceneType 1 is the result
        // page and 2 any other page. Both are used only in the reports.
        val adType = if (NativeAdConfig.isNativeAdEnabled()) 3 else 1
        val sceneType = if (isResultPage) 1 else 2

        // Check if display is allowed
        if (!passedSessionLimit || !passedMaxCount) {
            val limit = ProStatus.getDailyShowLimit()
            if (limit != 0 && displayCount >= limit) {
                AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(2).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            } else if (!passedSessionLimit) {
                AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(3).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            } else if (!passedMaxCount) {
                AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(4).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            } else if (!ProStatus.isPromoEnabled()) {
                AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(5).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            } else {
                AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            }
            callback?.onAdFinished()
            // loading is cleared on every early return so that a later call is not refused by
            // canShowAd.
            loading = false
            return
        }

        // canShowAd reports its own refusal reason, so this branch only ends the flow.
        if (!canShowAd(displayCount, fromPage, isResultPage, style)) {
            callback?.onAdFinished()
            loading = false
            return
        }

        // Zeroing the count here makes incrementShowCount count up from 0 after each show that
        // gets this far, and the timestamp anchors the day reset in preloadAds.
        prefs.setBusinessResultPageShowInterstitialTime(0)
        prefs.setBusinessResultPageLastShowAdTime(System.currentTimeMillis())

        // Interstitial style 1 shows the native ad in an activity view and needs an Activity; any
        // other style uses the preloaded AdMob interstitial.
        if (ProStatus.getInterstitialStyle() == 1) {
            if (activity != null) {
                showActivityAd(activity, callback, style, displayCount, isResultPage)
            } else {
                callback?.onAdFinished()
            }
        } else {
            val admobLoader = getResult684AdmobLoader()
            if (admobLoader != null) {
                val shown = object : AdConfigSource<AdmobInterstitialDataHandle> {
                    override fun onAdLoaded(config: AdmobInterstitialDataHandle) {}
                    override fun onAdFailedToLoad(errorCode: Int) {}
                    // When the ad is shown, modes other than 2 and 3 are tracked through AdTracker
                    // with the mediation adapter name, while modes 2 and 3 send an action-3 event.
                    // Both then tell the caller the ad succeeded.
                    override fun onAdShown(config: AdmobInterstitialDataHandle) {
                        val mode = ProStatus.getAdMode()
                        if (mode != 2 && mode != 3) {
                            (config.data as InterstitialAd?)?.let { mediationAd ->
                                AdTracker.trackAdEvent(3, mediationAd.mediationAdapterClassName, mediationAd.adUnitId, style)
                            }
                        } else {
                            AdEventBuilder().setAction(3).setAdType(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(2).report()
                        }
                        callback?.onAdSucceeded()
                    }
                    override fun onAdClicked(config: AdmobInterstitialDataHandle) {}
                }
                // The shown source is set on the loader and also forwarded by the handle's
                // listener below, so the shown event reaches it either way.
                admobLoader.callback = shown
                val ad = admobLoader.pollAd()
                if (ad != null) {
                    ad.listener = object : AdmobInterstitialDataHandle.InterstitialListener {
                        override fun onAdShown(data: AdmobInterstitialDataHandle) { shown.onAdShown(data) }
                        override fun onAdLoaded(config: AdmobInterstitialDataHandle) {
                            val mode = ProStatus.getAdMode()
                            if (mode == 2 || mode == 3) {
                                AdEventBuilder().setAction(1).setAdType(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(2).report()
                            }
                        }
                        override fun onAdClicked(data: AdmobInterstitialDataHandle) {}
                        // Closing clears both the tracker flag and this object's flag, then ends
                        // the caller's flow; for modes 2 and 3 it also sends an action-4 event.
                        override fun onAdClosed(config: AdmobInterstitialDataHandle) {
                            // The tracker flag is cleared when this listener reports the ad as
                            // closed.
                            AdTracker.adShowing = false
                            adShowing = false
                            val mode = ProStatus.getAdMode()
                            if (mode == 2 || mode == 3) {
                                AdEventBuilder().setAction(4).setAdType(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(2).report()
                            }
                            callback?.onAdFinished()
                        }
                    }
                    // The handle is not null here, so handleAdDisplayResult always goes on to show
                    // it and count it.
                    handleAdDisplayResult(callback, style, displayCount, ad)
                } else {
                    callback?.onAdFinished()
                }
            } else {
                // A missing loader is reported with reason 1, the same code canShowAd uses when
                // the ad is not ready.
                AdEventBuilder().setAdType(1).setAction(2).setReason(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
                adShowing = false
                callback?.onAdFinished()
            }
        }
        // Reached after both style branches, so loading is false once this method returns.
        loading = false
    }

    /**
     * fromPage here receives the caller's style value, which goes on to ActivityAdView and
     * placementKey.
     */
    private fun showActivityAd(activity: Activity, callback: AdCallback?, fromPage: Int, displayCount: Int, isResultPage: Boolean) {
        val nativeAd = NativeAdConfig.parseNativeAd()
        if (nativeAd != null) {
            val adView = ActivityAdView(activity, fromPage, isResultPage)
            adView.setAdCallback(object : AdCallback {
                override fun onAdFinished() {
                    adShowing = false
                    callback?.onAdFinished()
                }
                override fun onAdSucceeded() { callback?.onAdSucceeded() }
            })
            adView.setNativeAdInfo(nativeAd)
            adShowing = true
            adView.show()
            // The display count rises as soon as the view is shown, not when it closes.
            AppPreferences.getInstance().setBusinessResultPageInterstitialAdDisplayTimes(displayCount + 1)
        } else {
            val sceneType = if (isResultPage) 1 else 2
            AdEventBuilder().setAdType(3).setAction(2).setReason(1).setPlacement(AdEventBuilder.placementKey(fromPage, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            adShowing = false
            callback?.onAdFinished()
        }
    }

    /**
     * The condition holds only for ad modes 2 and 3. A null handle ends the flow and clears
     * adShowing.
     */
    private fun handleAdDisplayResult(callback: AdCallback?, fromPage: Int, displayCount: Int, config: AdmobInterstitialDataHandle?) {
        if (config != null) {
            val mode = ProStatus.getAdMode()
            if (mode != 1 && (mode == 2 || mode == 3)) {
                AdEventBuilder().setAction(1).setAdType(1).setPlacement(AdEventBuilder.placementKey(fromPage, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(2).report()
            }
            onAdDisplayed(config, fromPage, displayCount)
            return
        }
        adShowing = false
        callback?.onAdFinished()
    }

    /**
     * The adapter name and unit id are read before show(). The cast to InterstitialAd? throws if
     * data holds some other non-null type.
     */
    private fun onAdDisplayed(config: AdmobInterstitialDataHandle, fromPage: Int, displayCount: Int) {
        // region private: onAdDisplayed - track ad show event and increment counter
        val adapterName = (config.data as InterstitialAd?)?.mediationAdapterClassName
        val adUnitId = (config.data as InterstitialAd?)?.adUnitId
        config.show()
        AdTracker.adShowing = true
        adShowing = true
        AdTracker.trackAdEvent(1, adapterName, adUnitId, fromPage)
        AppPreferences.getInstance().setBusinessResultPageInterstitialAdDisplayTimes(displayCount + 1)
        // endregion
    }
    // endregion

    // region Private: display control
    private fun incrementShowCount(): Boolean {
        // Returns true only once the count since the last show exceeds the max. With max 2, the
        // calls that reach 1 and 2 return false and the call that reaches 3 returns true.
        val max = ProStatus.getResultAdMaxCount()
        val prefs = AppPreferences.getInstance()
        val newCount = prefs.getBusinessResultPageShowInterstitialTime() + 1
        prefs.setBusinessResultPageShowInterstitialTime(newCount)
        return newCount > max
    }

    /**
     * Counts today's first-display attempts and returns true when the count before this increment
     * has reached the session limit. With limit 2, the attempts seeing 0 and 1 fail and the one
     * seeing 2 passes.
     */
    private fun checkSessionLimit(now: Long): Boolean {
        val prefs = AppPreferences.getInstance()
        val savedCount = if (FragmentUtils.isSameDay(now, prefs.getBusinessResultPageLastSavedTime())) {
            prefs.getBusinessResultPageHasSavedTimes()
        } else {
            prefs.setBusinessResultPageLastSavedTime(now)
            0
        }
        prefs.setBusinessResultPageHasSavedTimes(savedCount + 1)
        return savedCount >= ProStatus.getSessionLimit()
    }

    /**
     * The gates apply in order: the remote session switch, the per-day leave-result show cap (0
     * means uncapped), the daily cap and then sampling. Leave-result counters are zeroed first
     * when the last show was on another day.
     */
    private fun shouldShowResultAd(isLeaveResult: Boolean): Boolean {
        // region private: shouldShowResultAd - session-based show control
        if (!ProStatus.isResultSessionEnabled()) {
            return false
        }
        val now = System.currentTimeMillis()
        val prefs = AppPreferences.getInstance()

        if (!FragmentUtils.isSameDay(now, prefs.getLeaveResultPageAdLastShowAdTime())) {
            prefs.setLeaveResultPageAdShowTimes(0)
            prefs.setLeaveResultPageAdShowFlowTimes(0)
        }
        if (ProStatus.getLeaveResultMaxShows() != 0 && ProStatus.getLeaveResultMaxShows() <= prefs.getLeaveResultPageAdShowTimes()) {
            return false
        }
        if (!isWithinDailyCap(System.currentTimeMillis())) {
            return false
        }
        if (!isSampledIn()) {
            return false
        }
        return true
        // endregion
    }

    private fun isSampledIn(): Boolean {
        val sampleRate = ProStatus.getSampleRate()
        // Sample rate 0 passes every call; rate 1 passes only even flow counts.
        return AppPreferences.getInstance().getLeaveResultPageAdShowFlowTimes() % (sampleRate + 1) == 0
    }

    /**
     * On a new day only the timestamp is written. The function passes when the cap is 0 or today's
     * saved count is above the cap: with a cap of 3, a count of 4 passes and a count of 3 does
     * not.
     */
    private fun isWithinDailyCap(now: Long): Boolean {
        val prefs = AppPreferences.getInstance()
        val dailyCount = if (FragmentUtils.isSameDay(now, prefs.getBusinessResultPageLastSavedTime())) {
            prefs.getBusinessResultPageHasSavedTimes()
        } else {
            prefs.setBusinessResultPageLastSavedTime(now)
            0
        }
        return dailyCount > ProStatus.getDailyCap() || ProStatus.getDailyCap() == 0
    }

    /**
     * At most one reason is reported, in the order promo off, daily limit reached, then loader not
     * ready. The placement, new-user and loading checks in the return can refuse without any
     * report.
     */
    private fun canShowAd(displayCount: Int, fromPage: Int, isResultPage: Boolean, style: Int): Boolean {
        val limit = ProStatus.getDailyShowLimit()
        val reachedMax = limit != 0 && displayCount >= limit
        val promoEnabled = ProStatus.isPromoEnabled()
        val admobLoader = getResult684AdmobLoader()
        val ready = admobLoader?.isReady() ?: false

        val adType = if (NativeAdConfig.isNativeAdEnabled()) 3 else 1
        val sceneType = if (isResultPage) 1 else 2

        if (!promoEnabled) {
            AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(5).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
        } else if (reachedMax) {
            AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(2).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
            AdTracker.trackAdFailure(21, "abi", style)
        } else if (!ready) {
            AdEventBuilder().setAdType(adType.toByte()).setAction(2).setReason(1).setPlacement(AdEventBuilder.placementKey(style, CloudLibManager.getCloudEditConfig()?.isChooseVideoOnSingleEdit ?: false)).setScene(sceneType.toByte()).report()
        }

        return ready && promoEnabled && !reachedMax && isPlacementAllowed(fromPage, isResultPage) && !AdUserUtils.isNewUserAvoid() && !loading
    }

    /**
     * Page 4 on the result page is matched as 104. The config list allows a page when it holds
     * that id or the wildcard 0; a null or empty list refuses. For example, the list [2, 104]
     * allows page 4 only on the result page.
     */
    private fun isPlacementAllowed(fromPage: Int, isResultPage: Boolean): Boolean {
        // region private: isPlacementAllowed - check ad config + scene
        var auid = fromPage
        if (fromPage == 4 && isResultPage) {
            auid = 104
        }
        val adConfig = AdConfig.getAdFunctions() ?: return false
        if (adConfig.isEmpty()) return false
        var allowed = false
        for (id in adConfig) {
            if (id == auid || id == 0) {
                allowed = true
                break
            }
        }
        return adConfig.isNotEmpty() && allowed
        // endregion
    }

    private fun getResult684AdmobLoader() = result684LoaderHolder

    /**
     * Calling this forces the lazy Facebook loader to be created on first use, which is when a
     * wrong registry type would throw.
     */
    fun getFacebookInterstitialLoader(): FacebookInterstitialLoader = facebookInterstitialLoaderHolder

    fun getResultPageAdLoader(): ContentNativeAdLoader? = resultPageAdLoaderHolder

    private fun getLeaveResultAdmobLoader() = leaveResultLoaderHolder
    // endregion
}
