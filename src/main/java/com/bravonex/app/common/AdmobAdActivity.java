/*
 * Shows a Google Mobile Ads full-screen ad by passing its own launch intent to the SDK's
 * AdActivity for a result, closing when that result comes back, and reporting how the user left.
 * The back and key callbacks set exitType to record the exit route, onResume resets it, and finish
 * sends it in a single report. Any startActivity call sets activityLaunched, which makes finish do
 * nothing until the next onResume clears it.
 */
package com.bravonex.app.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import android.app.Activity;
import com.google.android.gms.ads.AdActivity;
import com.bravonex.baselib.lifecycle.ActivityTracker;
import com.bravonex.baselib.analytics.grid.AdTracker;

/**
 * Admob广告的Activity拦截。
 * AdActivity is final in the ads SDK, so this screen cannot be it: it hands the SDK's intent on
 * to AdActivity, which shows the ad above it, and reports the exit when that returns.
 */
public class AdmobAdActivity extends Activity {

    /**
     * Request code checked in onActivityResult, so only the ad's return closes this screen.
     */
    private static final int REQUEST_AD = 0x0AD;

    private boolean activityLaunched = false;

    // 退出方式：1 = Home键，2 = 返回键，3 = 其他
    private byte exitType = 3;

    /**
     * Lets finish send the exit report at most once, even if finish runs again.
     */
    private boolean reportPending = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The ad starts only on a first creation, so a restored instance does not start a second
        // one.
        if (bundle == null) {
            // Started from this activity, so the intent needs no new task and no redirect.
            Intent adIntent = new Intent(getIntent());
            adIntent.setClass(this, AdActivity.class);
            // Clearing only NEW_TASK keeps the caller's other flags. A result request started with
            // NEW_TASK is cancelled at once, which would close this screen before the ad shows.
            adIntent.setFlags(getIntent().getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(adIntent, REQUEST_AD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AD) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Each resume counts as an "other" exit (3) until back (2) or Home (1) replaces it.
        exitType = 3;
        super.onResume();
        // This is true only if another activity was started from this screen since the last
        // resume, and returning from it reports event 5.
        if (activityLaunched && AdTracker.reportEnabled) {
            AdTracker.reportEvent((byte) 5, "abi",
                    "", 0);
        }
        activityLaunched = false;
        ActivityTracker.getInstance().onResume(getClass(), AppState.getValue(AppState.adActivityKey));
    }

    @Override
    protected void onPause() {
        // A Home exit (1) is reported at pause, because the screen may stay alive. Other exits are
        // reported from finish.
        if (exitType == 1 && AdTracker.reportEnabled) {
            AdTracker.reportExit("abi", "ca-app-pub-0000000000000000/0000000000",
                    exitType);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // While activityLaunched is set, finish is ignored, so the screen neither closes nor
        // reports.
        if (!activityLaunched) {
            if (reportPending && AdTracker.reportEnabled) {
                reportPending = false;
                AdTracker.reportExit("abi", "ca-app-pub-0000000000000000/0000000000",
                        exitType);
            }
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        activityLaunched = true;
        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        exitType = 2;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            exitType = 1;
        }
        return super.onKeyDown(keyCode, event);
    }

}
