/*
 * Runs one store query with no activity: it connects, reads the owned purchases so PremiumService
 * gets the inventory, tells PremiumService when billing is unavailable, and releases the
 * connection in every case.
 */
package com.bravonex.app.iab.billing;

import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.model.BillingPurchase;

/**
 * Asks the store for the purchases the user owns and hands the inventory to PremiumService.
 */
public final class StoreQuery {
    private StoreQuery() {
    }

    public static void query() {
        // A one-element array lets the callback reach the listener, which exists only after its
        // own constructor returns; it is filled before start runs.
        final IabPurchaseListener[] holder = new IabPurchaseListener[1];
        holder[0] = new IabPurchaseListener(null, new IabEvents.PurchaseCallback() {
            @Override
            public void onSetupSuccess() {
                // queryInventory blocks, so it runs on its own thread, not on the setup callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Null means the client was not connected or the store gave no inventory;
                        // a non-null inventory has already gone to PremiumService.
                        if (holder[0].queryInventory(null, null) == null) {
                            PremiumService.getInstance().onBillingUnavailable();
                        }
                        holder[0].release();
                    }
                }, "iab-store-query").start();
            }

            @Override
            public void onSetupError() {
                PremiumService.getInstance().onBillingUnavailable();
                holder[0].release();
            }

            // This query never starts a purchase flow, so the purchase events are ignored.
            @Override
            public void onPurchaseResult(int result, IabResult iabResult) {
            }

            @Override
            public void onPurchased(IabResult result, BillingPurchase purchaseInfo) {
            }

            @Override
            public void onPurchaseStateChanged(BillingPurchase purchaseInfo, int what, int state) {
            }

            @Override
            public void onPurchaseFailed(IabResult result, BillingPurchase purchaseInfo, int what, int failCode) {
            }

            @Override
            public void onConnectionChanged(boolean connected) {
            }
        }, null);
        holder[0].start();
    }
}
