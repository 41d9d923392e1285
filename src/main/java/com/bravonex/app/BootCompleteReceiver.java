/*
 * On any broadcast that has an action, it works out whether the app is on its first launch and
 * whether it was upgraded, then asks the data collector to report. A first launch means the
 * "MainPage" preferences have no "Main_Version" key. An upgrade means a stored version differs
 * from the current version code. It logs both results.
 */
package com.bravonex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravonex.app.common.LaunchFlags;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.user.FirstLaunchState;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("MainPage",
                Context.MODE_PRIVATE);

        FirstLaunchState.getInstance().setFirstLaunch(!pref.contains("Main_Version"));

        boolean isNew = FirstLaunchState.getInstance().isFirstLaunch();
        int currentVersion = FragmentUtils.getVersionCode();
        // The default of 0 is read only when the key is missing, and that case is a first launch,
        // so the upgrade test below skips it.
        int version = pref.getInt("Main_Version", 0);

        // For example, a stored 5 against a current 6 on a non-first launch sets the flag; this
        // receiver only ever sets it to true and never clears it.
        if (version != currentVersion && ! isNew)
            LaunchFlags.isUpgradedUser = true;

        AppLogger.log("[BootCompleteReceiver] isNew: " + isNew + ", is upgrade: " + LaunchFlags.isUpgradedUser);

        PhotoGridMainDataCollector.getInstance().reportMainData(true, true);
    }
}
