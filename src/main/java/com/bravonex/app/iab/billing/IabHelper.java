/*
 * Adapts IabPurchaseListener for the web paywall. The constructor builds the listener with an
 * anonymous IabEvents.PurchaseCallback that turns each event into a call on the paywall's
 * IabPurchaseListener.Callback. The public methods pass setup, activity results, inventory queries
 * and purchases straight to the listener. Both ways a purchase can end without a purchase reach
 * the paywall as onPurchaseFailed with a single code. After dispose the callback is gone, and
 * events no longer reach the paywall.
 */
package com.bravonex.app.iab.billing;

import android.app.Activity;
import android.content.Intent;

import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.baselib.common.IabConfig;

import java.util.List;

/**
 * The web paywall's billing helper: the same store connection as IabPurchaseListener, reporting
 * through IabPurchaseListener.Callback.
 */
public class IabHelper {
    /**
     * Not final because dispose clears it; each forwarding method reads it at call time and does
     * nothing when it is null.
     */
    private IabPurchaseListener.Callback callback;
    private final IabConfig config;
    private final IabPurchaseListener listener;

    public IabHelper(Activity activity, IabPurchaseListener.Callback callback, IabConfig config) {
        this.callback = callback;
        this.config = config;
        this.listener = new IabPurchaseListener(activity, new IabEvents.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int result, IabResult iabResult) {
                if (IabHelper.this.callback != null) {
                    // Here the result is passed on as the code, so a cancelled flow arrives as
                    // onPurchaseFailed(1, iabResult).
                    IabHelper.this.callback.onPurchaseFailed(result, iabResult);
                }
            }

            @Override
            public void onSetupSuccess() {
                if (IabHelper.this.callback != null) {
                    IabHelper.this.callback.onSetupFinished();
                }
            }

            @Override
            public void onSetupError() {
                if (IabHelper.this.callback != null) {
                    IabHelper.this.callback.onSetupFailed();
                }
            }

            @Override
            public void onPurchased(IabResult result, BillingPurchase purchaseInfo) {
                if (IabHelper.this.callback != null) {
                    IabHelper.this.callback.onPurchaseCompleted(result, purchaseInfo);
                }
            }

            @Override
            public void onPurchaseStateChanged(BillingPurchase purchaseInfo, int what, int state) {
                if (IabHelper.this.callback != null) {
                    IabHelper.this.callback.onPurchaseStateChanged(purchaseInfo, what, state);
                }
            }

            @Override
            public void onPurchaseFailed(IabResult result, BillingPurchase purchaseInfo, int what, int failCode) {
                if (IabHelper.this.callback != null) {
                    // Here failCode is passed on; the purchase and the what value are dropped.
                    IabHelper.this.callback.onPurchaseFailed(failCode, result);
                }
            }

            // Connection changes are not passed on to the paywall.
            @Override
            public void onConnectionChanged(boolean connected) {
            }
        }, null);
    }

    public void startSetup() {
        listener.start();
    }

    public void dispose() {
        // Clearing the callback first means nothing the listener reports while it is released
        // reaches the paywall.
        callback = null;
        listener.release();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return listener.handleActivityResult(requestCode, resultCode, data);
    }

    /** Blocking, see IabPurchaseListener.queryInventory. */
    public Inventory queryInventory(List<String> moreInappSkus, List<String> moreSubsSkus) {
        return listener.queryInventory(moreInappSkus, moreSubsSkus);
    }

    public void launchPurchaseFlow(String sku) {
        listener.purchaseSku(sku);
    }
}
