package com.bravonex.app.common;

import android.content.Context;

import com.bravonex.baselib.release.GdprCheckUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;

/**
 * Applies the user's GDPR choice to the analytics and crash SDKs.
 */
public class ConsentSettings {
    public static void applyConsent(Context context) {
        boolean granted = GdprCheckUtils.isConsentGranted();
        try {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(granted);
        } catch (Exception | Error e) {
            // Analytics is not available in this process.
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(granted);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(granted);
    }
}
