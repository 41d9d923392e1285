/*
 * Callback contract for the lifecycle of one rewarded ad: load success, or load failure with an
 * error code, then shown, show failure, reward and dismissal events.
 */
package com.bravonex.ad.callback

import com.google.android.gms.ads.rewarded.RewardItem
import com.bravonex.ad.data.AdmobRewardedDataHandle

interface AdStateCallback {

    fun onLoaded(ad: AdmobRewardedDataHandle)

    fun onLoadFailed(errorCode: Int)

    fun onDismissed(ad: AdmobRewardedDataHandle)

    fun onShown(ad: AdmobRewardedDataHandle)

    fun onShowFailed(errorCode: Int)

    fun onRewarded(ad: AdmobRewardedDataHandle, item: RewardItem)
}
