/*
 * Loads an AdMob RewardedAd on the main thread and shows it, relaying show-time events to an
 * AdStateCallback. The RewardedAdLoader receives the load results and is given this handle before
 * loading starts, and the ad object is kept in data. showAd forwards reward, open, close and
 * show-failure events to the callback set through setCallback, and drops them if none is set. The
 * base cancel is not extended, so cancelling only stops the scope.
 */
package com.bravonex.ad.data

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.bravonex.ad.callback.AdStateCallback
import com.bravonex.ad.callback.RewardedAdLoader
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.release.GdprCheckUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AdmobRewarded广告加载句柄
 */
class AdmobRewardedDataHandle(private val loadCallback: RewardedAdLoader) : BaseAdDataHandle<RewardedAd, AdStateCallback>() {
    fun loadAd(context: Context, placementId: String) {
        scope.launch(Dispatchers.Main) {
            val extras = Bundle()
            extras.apply { if (!GdprCheckUtils.hasConsent()) putString("npa", "1") }
            // This is assigned before loading starts so the loader can report results against this
            // handle.
            loadCallback.ad = this@AdmobRewardedDataHandle
            val rewardedAd = RewardedAd(context, placementId)
            val adRequest = AdRequest.Builder()
                .setContentUrl("http://dl.vendor.example/static/res/86/6f/PG_Android.txt")
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
            rewardedAd.loadAd(adRequest, loadCallback)
            // data is set only after loadAd returns; calling showAd before then shows no ad,
            // because data is still null.
            data = rewardedAd
        }
    }

    fun showAd(activity: Activity) {
        data?.show(activity, object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) {
                getCallback()?.onRewarded(this@AdmobRewardedDataHandle, reward)
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                // Only the error code is forwarded here; the handle itself is not passed.
                getCallback()?.onShowFailed(errorCode)
            }

            override fun onRewardedAdClosed() {
                getCallback()?.onDismissed(this@AdmobRewardedDataHandle)
            }

            override fun onRewardedAdOpened() {
                getCallback()?.onShown(this@AdmobRewardedDataHandle)
            }
        })
        if (DebugFlags.isDebug()) {
            Toast.makeText(TheApplication.getAppContext(),
                "ad loaded by ${data?.mediationAdapterClassName}",
                Toast.LENGTH_LONG).show()
        }
    }
}
