/*
 * Activity that shows an interstitial ad and then opens the share result page. On
 * "action_show_result_page" it logs a report, reads ShareInfo from the intent and requests the ad
 * with itself as callback; any other action finishes at once. When the ad ends it launches
 * NewShareActivity with its own simple name as the entry, finishes, and two seconds later
 * broadcasts AD_CLOSED_ACTION.
 */
package com.bravonex.app.cloud.share.newshare;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravonex.ad.ads.InterstitialAdManager;
import com.bravonex.app.infoc.gridplus.InfocLogger;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class CrossProcessShowAdActivity extends AppCompatActivity implements InterstitialAdManager.AdCallback {
    /**
     * Built from the fully qualified class name so that receivers can match this broadcast
     * exactly.
     */
    public static final String AD_CLOSED_ACTION = CrossProcessShowAdActivity.class.getName() + ".action_ad_closed";
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String action = intent.getAction();
        if ("action_show_result_page".equals(action)) {
            // Only the filter type and ratio type come from the intent, and each defaults to 0
            // when missing.
            new InfocLogger((byte) 18,
                    (byte) 1,
                    (byte) 2,
                    (byte) 50,
                    intent.getIntExtra("extra_filter_type", 0),
                    0, 0, 0, (byte) 0, (byte) 0, 0, 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 1,
                    (byte) 0,
                    "", "", (byte) 0, "", (byte) 0, (byte) 0,
                    (byte) intent.getIntExtra("extra_ratio_type", 0)).report();
            prepareShareInfo(intent);
        } else {
            finish();
        }
    }

    private void prepareShareInfo(Intent intent) {
        shareInfo = ShareInfo.fromIntent(intent);
        // Passes this activity as the callback, so onAdFinished drives the rest of the flow.
        InterstitialAdManager.INSTANCE.showInterstitial(18, true, null, this, 9);
    }

    private void launchResultAndBroadcast() {
        NewShareActivity.launchShare(this, shareInfo, CrossProcessShowAdActivity.class.getSimpleName());
        // Tell the other process that the ad was closed, two seconds after the result page is opened.
        Completable.timer(2L, TimeUnit.SECONDS).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                Intent intent = new Intent(CrossProcessShowAdActivity.AD_CLOSED_ACTION);
                sendBroadcast(intent);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    @Override
    public void onAdFinished() {
        launchResultAndBroadcast();
        // Finishes right after starting the result page, so this activity does not stay on the
        // back stack.
        finish();
    }

    @Override
    public void onAdSucceeded() {

    }
}
