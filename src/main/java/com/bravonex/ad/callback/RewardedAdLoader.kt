/*
 * Base rewarded-ad load callback that holds an optional state listener and a mutable slot for the
 * loaded ad.
 */
package com.bravonex.ad.callback

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.bravonex.ad.data.AdmobRewardedDataHandle

open class RewardedAdLoader(val listener: AdStateCallback?): RewardedAdLoadCallback() {
    var ad: AdmobRewardedDataHandle? = null
}
