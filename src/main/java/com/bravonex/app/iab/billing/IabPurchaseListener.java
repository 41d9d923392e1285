package com.bravonex.app.iab.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravonex.app.R;
import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.exception.IabException;
import com.bravonex.app.iab.helper.IabClient;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.PurchaseFinishedListener;
import com.bravonex.app.iab.model.SetupFinishedListener;
import com.bravonex.baselib.common.PurchaseVerifier;
import com.bravonex.baselib.common.TheApplication;

import java.util.List;

/**
 * Billing helper of the paywalls: connects to the store through the billing client
 * (IabBillingManager), queries the inventory (owned purchases and product details), runs a
 * purchase flow and reports each step to its callback.
 */
public class IabPurchaseListener {

    /** The callback shape of the web paywall's helper (IabHelper). */
    public interface Callback {
        void onPurchaseFailed(int resultCode, IabResult result);

        void onPurchaseStateChanged(BillingPurchase purchase, int resultCode, int requestCode);

        void onPurchaseCompleted(IabResult result, BillingPurchase purchase);

        void onPurchaseVerified(IabResult result, BillingPurchase purchase, int requestCode, int errorCode);

        void onSetupFinished();

        void onSetupFailed();

        void onPremiumChecked(boolean bRet);
    }

    /** Request code of the purchase flows; the store answers through the client, not as an activity result. */
    private static final int REQUEST_PURCHASE = 10001;
    /** The client answers 0 with no purchase when the store's update carried none: an error. */
    private static final int RESULT_ERROR = 6;

    private final Activity activity;
    private IabEvents.PurchaseCallback callback;
    private final PurchaseVerifier verifier;
    private IabClient billingClient;
    private volatile boolean connected;

    public IabPurchaseListener(Activity activity, IabEvents.PurchaseCallback callback, PurchaseVerifier verifier) {
        this.activity = activity;
        this.callback = callback;
        this.verifier = verifier;
    }

    public void start() {
        Context context = activity != null ? activity.getApplicationContext() : TheApplication.getAppContext();
        if (context == null) {
            if (callback != null) {
                callback.onSetupError();
            }
            return;
        }
        if (billingClient == null) {
            // Purchases are checked against the app's licence key.
            billingClient = new IabBillingManager(context.getString(R.string.iab_public_key));
        }
        billingClient.startSetup(new SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                connected = result.isSuccess();
                IabEvents.PurchaseCallback cb = callback;
                if (cb == null) {
                    return;
                }
                cb.onConnectionChanged(connected);
                if (connected) {
                    cb.onSetupSuccess();
                } else {
                    cb.onSetupError();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected && billingClient != null;
    }

    public void release() {
        callback = null;
        connected = false;
        if (billingClient instanceof IabBillingManager) {
            try {
                ((IabBillingManager) billingClient).dispose();
            } catch (IabException ignored) {
            }
        }
        billingClient = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingClient != null && billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Blocking: call it off the main thread. Returns the owned purchases of both kinds and the
     * details of the given products, or null when the store cannot be reached. The inventory is
     * also handed to PremiumService, which keeps the premium state.
     */
    public Inventory queryInventory(List<String> moreInappSkus, List<String> moreSubsSkus) {
        IabClient client = billingClient;
        if (!isConnected() || client == null) {
            return null;
        }
        Inventory inventory = client.queryInventorySync(true, moreInappSkus, moreSubsSkus);
        if (inventory != null) {
            PremiumService.getInstance().setInventory(inventory);
        }
        return inventory;
    }

    /**
     * Blocking, as queryInventory: which of the given products (in-app, then subscriptions) this
     * user owns. Null when the store cannot be reached.
     */
    public List<String> checkPurchased(List<String> inappSkus, List<String> subsSkus) {
        Inventory inventory = queryInventory(inappSkus, subsSkus);
        if (inventory == null) {
            return null;
        }
        List<String> owned = new java.util.ArrayList<>();
        for (List<String> skus : java.util.Arrays.asList(inappSkus, subsSkus)) {
            if (skus == null) {
                continue;
            }
            for (String sku : skus) {
                if (sku != null && inventory.hasPurchase(sku) && !owned.contains(sku)) {
                    owned.add(sku);
                }
            }
        }
        return owned;
    }

    /** Starts the store's purchase flow for one product; subscriptions are told apart by id. */
    public void purchaseSku(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        IabClient client = billingClient;
        if (!isConnected() || client == null || activity == null) {
            if (callback != null) {
                callback.onPurchaseResult(2, new IabResult(2, "billing not connected"));
            }
            return;
        }
        PurchaseFinishedListener listener = new PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IabResult result, BillingPurchase purchase) {
                onFlowFinished(result, purchase);
            }
        };
        try {
            if (IabUtils.isMonthlySubscription(sku) || IabUtils.isYearlySubscription(sku)) {
                client.launchSubscriptionFlow(activity, sku, null, REQUEST_PURCHASE, listener, "");
            } else {
                client.launchPurchaseFlow(activity, sku, REQUEST_PURCHASE, listener, "");
            }
        } catch (IabException e) {
            onFlowFinished(new IabResult(RESULT_ERROR, "launch failed"), null);
        }
    }

    private void onFlowFinished(IabResult result, BillingPurchase purchase) {
        IabEvents.PurchaseCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (result.isSuccess() && purchase != null) {
            cb.onPurchased(result, purchase);
        } else {
            int code = result.isSuccess() ? RESULT_ERROR : result.getResponse();
            cb.onPurchaseResult(code, result);
        }
    }
}
