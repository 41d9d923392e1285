package com.bravonex.app.iab.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.IabSkuDetails;
import com.bravonex.baselib.common.PurchaseVerifier;
import com.bravonex.baselib.common.TheApplication;

import java.time.Period;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Billing helper of the paywalls: connects to the store, queries the inventory (owned purchases
 * and product details), runs a purchase flow and reports each step to its callback.
 */
public class IabPurchaseListener implements PurchasesUpdatedListener {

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

    private static final long QUERY_TIMEOUT_SECONDS = 30;

    private final Activity activity;
    private IabEvents.PurchaseCallback callback;
    private final PurchaseVerifier verifier;
    private BillingClient billingClient;
    private volatile boolean connected;
    private String pendingSkuType;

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
            billingClient = BillingClient.newBuilder(context).setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                connected = responseCode == BillingClient.BillingResponse.OK;
                if (callback == null) {
                    return;
                }
                callback.onConnectionChanged(connected);
                if (connected) {
                    callback.onSetupSuccess();
                } else {
                    callback.onSetupError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                if (callback != null) {
                    callback.onConnectionChanged(false);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected && billingClient != null && billingClient.isReady();
    }

    public void release() {
        callback = null;
        connected = false;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /** The store answers through onPurchasesUpdated; no activity result is involved. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Blocking: call it off the main thread. Returns the owned purchases of both kinds and the
     * details of the given products, or null when the store cannot be reached. The inventory is
     * also handed to PremiumService, which keeps the premium state.
     */
    public Inventory queryInventory(List<String> moreInappSkus, List<String> moreSubsSkus) {
        BillingClient client = billingClient;
        if (!isConnected() || client == null) {
            return null;
        }
        Inventory inventory = new Inventory();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = client.queryPurchases(type);
            if (result == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
                return null;
            }
            if (result.getPurchasesList() != null) {
                for (Purchase p : result.getPurchasesList()) {
                    inventory.addPurchase(new PlayPurchase(type, p));
                }
            }
        }
        if (!queryDetails(client, BillingClient.SkuType.INAPP, moreInappSkus, inventory)
                || !queryDetails(client, BillingClient.SkuType.SUBS, moreSubsSkus, inventory)) {
            return null;
        }
        PremiumService.getInstance().setInventory(inventory);
        return inventory;
    }

    private boolean queryDetails(BillingClient client, String type, List<String> skus, final Inventory inventory) {
        if (skus == null || skus.isEmpty()) {
            return true;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] ok = {false};
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            ok[0] = true;
                            if (list != null) {
                                for (SkuDetails d : list) {
                                    inventory.addSkuDetails(new PlaySkuDetails(d));
                                }
                            }
                        }
                        latch.countDown();
                    }
                });
        try {
            return latch.await(QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS) && ok[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Starts the store's purchase flow for one product; subscriptions are told apart by id. */
    public void purchaseSku(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        if (!isConnected() || activity == null) {
            if (callback != null) {
                callback.onPurchaseResult(BillingClient.BillingResponse.SERVICE_DISCONNECTED,
                        new IabResult(BillingClient.BillingResponse.SERVICE_DISCONNECTED, "billing not connected"));
            }
            return;
        }
        pendingSkuType = IabUtils.isMonthlySubscription(sku) || IabUtils.isYearlySubscription(sku)
                ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        int code = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(sku).setType(pendingSkuType).build());
        if (code != BillingClient.BillingResponse.OK && callback != null) {
            callback.onPurchaseResult(code, new IabResult(code, "launch failed"));
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        IabEvents.PurchaseCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                cb.onPurchased(new IabResult(0, ""), new PlayPurchase(pendingSkuType, purchase));
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            cb.onPurchaseResult(1, new IabResult(1, "user cancel"));
        } else {
            int code = responseCode == BillingClient.BillingResponse.OK ? BillingClient.BillingResponse.ERROR : responseCode;
            cb.onPurchaseResult(code, new IabResult(code, ""));
        }
    }

    /** A store purchase seen through the app's purchase type. */
    static class PlayPurchase implements BillingPurchase {
        private final String type;
        private final Purchase purchase;

        PlayPurchase(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }

        @Override public String getItemType() { return type; }
        @Override public String getOrderId() { return purchase.getOrderId(); }
        @Override public String getSku() { return purchase.getSku(); }
        @Override public int getPurchaseState() { return 0; }
        @Override public long getPurchaseTime() { return purchase.getPurchaseTime(); }
        @Override public String getDeveloperPayload() { return ""; }
        @Override public String getToken() { return purchase.getPurchaseToken(); }
        @Override public String getOriginalJson() { return purchase.getOriginalJson(); }
        @Override public String getSignature() { return purchase.getSignature(); }
        @Override public boolean isAutoRenewing() { return purchase.isAutoRenewing(); }
        @Override public String getPackageName() { return purchase.getPackageName(); }
    }

    /** Store details of a product seen through the app's details type. */
    static class PlaySkuDetails implements IabSkuDetails {
        private final SkuDetails details;

        PlaySkuDetails(SkuDetails details) {
            this.details = details;
        }

        @Override public String getSku() { return details.getSku(); }
        @Override public String getPrice() { return details.getPrice(); }
        @Override public long getPriceAmountMicros() { return details.getPriceAmountMicros(); }
        @Override public String getOriginalPrice() { return details.getIntroductoryPrice(); }

        @Override
        public long getOriginalPriceAmountMicros() {
            try {
                return Long.parseLong(details.getIntroductoryPriceAmountMicros());
            } catch (Exception e) {
                return 0L;
            }
        }

        /** Trial length in days from the ISO-8601 period ("P7D", "P1W"), or -1. */
        @Override
        public int getFreeTrialDays() {
            String period = details.getFreeTrialPeriod();
            if (TextUtils.isEmpty(period)) {
                return -1;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return Period.parse(period).getDays();
                }
                return Integer.parseInt(period.replaceAll("[\\D]", ""));
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
