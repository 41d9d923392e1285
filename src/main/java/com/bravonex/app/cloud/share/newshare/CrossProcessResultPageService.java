/*
 * Background IntentService that, for an "action_preload_ad" intent, asks the interstitial manager
 * to prepare the slot-18 result ad on the service's worker thread. A null intent or any other
 * action does nothing.
 */
package com.bravonex.app.cloud.share.newshare;

import android.app.IntentService;
import android.content.Intent;

import com.bravonex.ad.ads.InterstitialAdManager;

public final class CrossProcessResultPageService extends IntentService {
    public static final String TAG = CrossProcessResultPageService.class.getSimpleName();

    public CrossProcessResultPageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if("action_preload_ad".equals(action)) {
            InterstitialAdManager.INSTANCE.showResultAd(18, true);
        }

    }
}
