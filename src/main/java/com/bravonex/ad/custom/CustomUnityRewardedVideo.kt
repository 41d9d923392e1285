/*
 * Bridges Unity Ads rewarded video into the AdMob mediation adapter API, keyed by Unity placement
 * id. loadRewardedAd records this instance and the load callback for its placement in shared maps
 * and registers one Unity listener per placement. When Unity reports that placement ready, the
 * load callback receives this ad and returns the reward callback, which later start and finish
 * events drive. showAd plays only once Unity says the placement is ready, and staticInit must have
 * started the Unity SDK before that.
 */
package com.bravonex.ad.custom

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.OnImmersiveModeUpdatedListener
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

/**
 * 通过自定义事件来加载视频激励广告（unity的视频激励广告）
 * */
class CustomUnityRewardedVideo : Adapter(), MediationRewardedAd, OnImmersiveModeUpdatedListener {

    private var initCallback: InitializationCompleteCallback? = null
    private var activity: Activity? = null
    private var placementId: String? = null

    /**
     * These maps are shared by all instances, so a newer load for the same placement replaces the
     * older instance, callback and listener.
     */
    companion object {
        // 静态，保存所有的的placement
        private val loadCallbacks = mutableMapOf<String, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>?>()
        private val rewardCallbacks = mutableMapOf<String, MediationRewardedAdCallback?>()
        private val rewardedAds = mutableMapOf<String, MediationRewardedAd>()
        private val unityListeners = mutableMapOf<String, UnityAdsListener>()

        @JvmStatic
        fun staticInit(activity: Activity) {
            if (!UnityAds.isInitialized()) {
                UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID")
            }
        }
    }

    /**
     * Every listener added to UnityAds receives events for all placements, so each instance reacts
     * only to its own placement id.
     */
    private class UnityAdsListener(private val placementId: String) : IUnityAdsListener {

        /**
         * Readiness completes a pending load only once: the load callback is removed before
         * onSuccess, so a repeated ready event for the same placement does not call it again.
         */
        override fun onUnityAdsReady(s: String?) {
            s?.let { value ->
                rewardedAds[value]?.also {
                    if (placementId == value) {
                        loadCallbacks.remove(value)?.let { cb -> rewardCallbacks[value] = cb.onSuccess(it) }
                    }
                }
            }
        }

        override fun onUnityAdsStart(s: String?) {
            s?.let { value ->
                if (placementId == value) {
                    // The reward callback exists only after a successful load, so a start event
                    // before that reports nothing.
                    rewardCallbacks[value]?.apply {
                        onAdOpened()
                        onVideoStart()
                        reportAdImpression()
                    }
                }
            }
        }

        override fun onUnityAdsFinish(s: String?, state: UnityAds.FinishState?) {
            s?.let { value ->
                if (placementId == value) {
                    // Only a completed view grants the reward, a fixed generic item with amount 1;
                    // errors and skips go straight to close.
                    when (state) {
                        UnityAds.FinishState.COMPLETED -> {
                            rewardCallbacks[value]?.onUserEarnedReward(UnityRewardItem())
                            rewardCallbacks[value]?.onVideoComplete()
                        }

                        UnityAds.FinishState.ERROR -> {

                        }

                        UnityAds.FinishState.SKIPPED -> {

                        }

                        null -> {}
                    }

                    // Close is reported for every finish state of this placement.
                    rewardCallbacks[value]?.onAdClosed()
                }
            }

        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, s: String?) {
            s?.let { placementId?.also { loadCallbacks[placementId!!]?.onFailure(s) } }
        }
    }

    class UnityRewardItem(private val type: String, private val amount: Int) : RewardItem {

        companion object {}

        /**
         * The no-argument form gives type generic and amount 1.
         */
        constructor() : this("generic", 1)

        override fun getAmount(): Int {
            return amount
        }

        override fun getType(): String {
            return type
        }
    }

    override fun showAd(context: Context?) {
        val activity = (context as? Activity)
        if (activity != null) {
            // If Unity is not ready, nothing is shown, and the failure message includes the
            // placement's current state.
            if (UnityAds.isReady(placementId)) {
                UnityAds.show(activity, placementId)
            } else {
                rewardCallbacks[placementId]?.onAdFailedToShow("Unit ads is not ready. placement state = ${UnityAds.getPlacementState(placementId).name}")
            }
        } else {
            rewardCallbacks[placementId]?.onAdFailedToShow("delivered context in showAd() is not an activity. placement state = ${UnityAds.getPlacementState(placementId).name}")
        }
    }

    override fun loadRewardedAd(configuration: MediationRewardedAdConfiguration?, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>?) {
        // The placement id comes from the server parameter under the key parameter; when it is
        // absent, nothing is registered and the callback is never answered.
        placementId = configuration?.serverParameters?.getString("parameter")
        placementId?.also {
            rewardedAds[it] = this
            loadCallbacks[it] = callback
            // Removing the old listener first keeps one Unity listener per placement, so events
            // are not delivered twice.
            unityListeners[it]?.also { listener -> UnityAds.removeListener(listener) }
            unityListeners[it] = UnityAdsListener(it)
            UnityAds.addListener(unityListeners[it])
        }
    }

    override fun onImmersiveModeUpdated(immersiveModeEnabled: Boolean) {
    }

    /**
     * Only an Activity is accepted; for any other context, initialization is reported as failed
     * and the stored activity is cleared.
     */
    override fun initialize(context: Context?, callback: InitializationCompleteCallback?, configurations: MutableList<MediationConfiguration>?) {
        (context as? Activity)?.also {
            initCallback = callback
            activity = it
        } ?: run {
            callback?.onInitializationFailed("context is not an activity")
            activity = null
        }
    }

    /**
     * Splits the Unity version on dots, e.g. "3.4.2" gives VersionInfo(3, 4, 2), and a null
     * version gives 0.0.0. A missing or non-numeric part counts as 0.
     */
    override fun getVersionInfo() = with(UnityAds.getVersion()?.split(".")) {
        if (this != null) {
            VersionInfo(
                getOrNull(0)?.toIntOrNull() ?: 0,
                getOrNull(1)?.toIntOrNull() ?: 0,
                getOrNull(2)?.toIntOrNull() ?: 0
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    /**
     * Uses the same dotted parse as getVersionInfo, so the adapter and the SDK report the same
     * version.
     */
    override fun getSDKVersionInfo() = with(UnityAds.getVersion()?.split(".")) {
        if (this != null) {
            VersionInfo(
                getOrNull(0)?.toIntOrNull() ?: 0,
                getOrNull(1)?.toIntOrNull() ?: 0,
                getOrNull(2)?.toIntOrNull() ?: 0
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }
}
