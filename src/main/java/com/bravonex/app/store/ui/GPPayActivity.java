package com.bravonex.app.store.ui;

import android.content.Intent;

import com.bravonex.app.iab.billing.IabPurchaseListener;
import com.bravonex.app.release.ParentActivity;

/**
 * A store screen that sells materials through Google Play: it keeps one connection to the store,
 * through which the screen learns which of its materials this user bought.
 */
public abstract class GPPayActivity extends ParentActivity {
    private IabPurchaseListener purchaseChecker;

    /** The store connection, started on first use; its answers are blocking (call them off the main thread). */
    public IabPurchaseListener getPurchaseChecker() {
        if (purchaseChecker == null) {
            purchaseChecker = new IabPurchaseListener(this, null, null);
            purchaseChecker.start();
        }
        return purchaseChecker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseChecker != null && purchaseChecker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (purchaseChecker != null) {
            purchaseChecker.release();
            purchaseChecker = null;
        }
        super.onDestroy();
    }
}
