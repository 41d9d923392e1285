/*
 * Static alias that passes each report call, with its activity and result code, unchanged to
 * PurchaseResultHandler.handle.
 */
package com.bravonex.app.iab.billing;

import android.app.Activity;

/**
 * The native paywall's name for PurchaseResultHandler.
 */
public final class PurchaseReporter {
    private PurchaseReporter() {
    }

    public static void report(Activity activity, int result) {
        PurchaseResultHandler.handle(activity, result);
    }
}
