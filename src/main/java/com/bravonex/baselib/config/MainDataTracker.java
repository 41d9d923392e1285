package com.bravonex.baselib.config;

import android.content.Context;
import android.os.Bundle;

import com.bravonex.baselib.common.TheApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Second sink of the periodic main-data report: the same user facts (login type, how the device
 * came to the app: 1 first launch, 2 upgrade, 3 other; lite app installed) go to Firebase
 * Analytics as "main_data". A scheduled report (not forced) is sent only when needReport is set.
 */
public class MainDataTracker {
    private static final MainDataTracker INSTANCE = new MainDataTracker();

    public static MainDataTracker getInstance() {
        return INSTANCE;
    }

    public void reportMainData(String reportKey, int userLoginType, int deviceFrom, int isLiteInstalled,
                               boolean scheduled, boolean needReport) {
        if (scheduled && !needReport) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("report_key", reportKey == null ? "" : reportKey);
        bundle.putInt("login_type", userLoginType);
        bundle.putInt("device_from", deviceFrom);
        bundle.putInt("lite_installed", isLiteInstalled);
        bundle.putBoolean("scheduled", scheduled);
        AppLogger.log("main_data " + bundle);
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent("main_data", bundle);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
