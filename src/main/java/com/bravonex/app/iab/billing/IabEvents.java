package com.bravonex.app.iab.billing;

import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.model.BillingPurchase;

/**
 * Events the billing helper reports to a paywall.
 */
public final class IabEvents {
    private IabEvents() {
    }

    public interface PurchaseCallback {
        /** The purchase flow ended without a purchase; result 1 means the user cancelled. */
        void onPurchaseResult(int result, IabResult iabResult);

        void onSetupSuccess();

        void onSetupError();

        void onPurchased(IabResult result, BillingPurchase purchaseInfo);

        void onPurchaseStateChanged(BillingPurchase purchaseInfo, int what, int state);

        void onPurchaseFailed(IabResult result, BillingPurchase purchaseInfo, int what, int failCode);

        void onConnectionChanged(boolean connected);
    }
}
