/*
 * Gathers the fields of one premium-plan event into a Bundle and sends it to two places: the app
 * log first, then Firebase Analytics. Null strings are sent as "" and byte codes are widened to
 * ints. The Firebase send needs TheApplication to hold an application; before init() only the log
 * line is written.
 */
package com.bravonex.baselib.config;

import android.content.Context;
import android.os.Bundle;

import com.bravonex.baselib.common.TheApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Second sink for premium-plan events: each one is also logged to Firebase Analytics as
 * "premium_plan" with its fields.
 */
public class PurchaseEventLogger {
    private static final PurchaseEventLogger INSTANCE = new PurchaseEventLogger();

    public static PurchaseEventLogger getInstance() {
        return INSTANCE;
    }

    public void logPremiumPlan(byte act, byte source, String maUid, byte maCat, byte keyFeature, int stayTime,
                               String skuAnnual, String skuMonthly, int errorCode, byte firebaseConfig) {
        Bundle bundle = new Bundle();
        // Byte codes widen with their sign kept, so (byte) -1 is sent as -1, not 255.
        bundle.putInt("act", act);
        bundle.putInt("source", source);
        bundle.putString("ma_uid", maUid == null ? "" : maUid);
        bundle.putInt("ma_cat", maCat);
        bundle.putInt("keyfeature", keyFeature);
        bundle.putInt("staytime", stayTime);
        bundle.putString("sku_annual", skuAnnual == null ? "" : skuAnnual);
        bundle.putString("sku_monthly", skuMonthly == null ? "" : skuMonthly);
        bundle.putInt("errorcode", errorCode);
        bundle.putInt("firebase_config", firebaseConfig);
        // Logged before the context check, so the event reaches the app log even when Firebase
        // cannot be reached.
        AppLogger.log("premium_plan " + bundle);
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return;
        }
        // Any exception from analytics is caught and logged here, so reporting never fails the
        // caller.
        try {
            FirebaseAnalytics.getInstance(context).logEvent("premium_plan", bundle);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
