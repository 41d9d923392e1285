package com.bravonex.app.iab.billing;

import android.app.Activity;

import com.bravonex.app.resources.PurchaseManager;

/**
 * Follows up a purchase flow that ended without a purchase.
 */
public final class PurchaseResultHandler {
    /** The store says the product is already owned. */
    private static final int ITEM_ALREADY_OWNED = 7;

    private PurchaseResultHandler() {
    }

    public static void handle(Activity activity, int resultCode) {
        PurchaseManager.getInstance().logEvent("purchase ended with code " + resultCode);
        if (resultCode == ITEM_ALREADY_OWNED) {
            // The purchase exists but this device did not know it: read the owned purchases again.
            PurchaseManager.getInstance().refreshPurchase("item already owned");
        }
    }
}
