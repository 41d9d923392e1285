package com.bravonex.baselib.config.tracking;

import android.content.Context;
import android.os.Bundle;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.settings.AppPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records a purchase conversion: the premium page's source and the plan bought (1 yearly,
 * 2 monthly) are stored as the "became premium" source and state that later premium reports
 * carry, and the conversion is logged to Firebase Analytics with the tool source.
 */
public class ConversionTracker {
    public static void report(int sourceType, int plan, byte toolSource) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setBecamePremiumSource(sourceType);
        prefs.setBecamePremiumState(plan);
        Bundle bundle = new Bundle();
        bundle.putInt("source", sourceType);
        bundle.putInt("plan", plan);
        bundle.putInt("tool_source", toolSource);
        AppLogger.log("premium_conversion " + bundle);
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent("premium_conversion", bundle);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
