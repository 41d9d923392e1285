package com.bravonex.app.iab;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.baselib.common.TheApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the premium state: the premium purchase the store reported (or the app saved after a
 * purchase flow), the last inventory and whether the billing service answered. Every change is
 * published through PurchaseManager.
 */
public class PremiumService {
    private static final String PREFS = "iab_premium_service";
    private static final String KEY_PURCHASE = "premium_purchase";
    private static final long DAY_MS = 24L * 3600L * 1000L;

    private static volatile PremiumService sInstance;

    private volatile Inventory inventory;
    private volatile BillingPurchase premiumPurchase;
    private volatile BillingPurchase lastPurchase;
    private volatile boolean billingReady;

    public static PremiumService getInstance() {
        if (sInstance == null) {
            synchronized (PremiumService.class) {
                if (sInstance == null) {
                    sInstance = new PremiumService();
                }
            }
        }
        return sInstance;
    }

    public static PremiumService getIns() {
        return getInstance();
    }

    private PremiumService() {
        premiumPurchase = loadSavedPurchase();
    }

    public BillingState getBillingState() {
        return new BillingState(premiumPurchase, billingReady);
    }

    public BillingState getPremiumPayInfo() {
        return getBillingState();
    }

    public BillingPurchase getLastPurchase() {
        return lastPurchase;
    }

    /** The premium purchase currently in force, or null. */
    public BillingPurchase getPurchase() {
        return premiumPurchase;
    }

    /** 1 = monthly, 2 = yearly, 3 = other premium product, 0 = none. */
    public int getPlan() {
        return getBillingState().getPlanId();
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Takes a fresh inventory from the store: the billing service answered, and the premium
     * purchase is whatever premium product the store says the user owns (none clears it).
     */
    public void setInventory(Inventory inv) {
        if (inv == null) {
            return;
        }
        inventory = inv;
        billingReady = true;
        BillingPurchase owned = null;
        for (BillingPurchase p : inv.getAllPurchases()) {
            if (IabUtils.isPremiumSku(p.getSku())) {
                if (owned == null || p.getPurchaseTime() > owned.getPurchaseTime()) {
                    owned = p;
                }
            }
        }
        premiumPurchase = owned;
        savePurchaseData(owned);
        IabUtils.setIabPremiumMonthResult(owned != null && IabUtils.isMonthlySubscription(owned.getSku()) ? 4097 : 0);
        IabUtils.setIabPremiumYearResult(owned != null && IabUtils.isYearlySubscription(owned.getSku()) ? 4097 : 0);
        publish();
    }

    /** A purchase flow finished with this purchase. */
    public void onPurchase(BillingPurchase purchase) {
        savePurchase(purchase);
    }

    public void savePurchase(BillingPurchase purchase) {
        if (purchase == null) {
            return;
        }
        lastPurchase = purchase;
        if (inventory != null) {
            inventory.addPurchase(purchase);
        }
        if (IabUtils.isPremiumSku(purchase.getSku())) {
            premiumPurchase = purchase;
            savePurchaseData(purchase);
        }
        publish();
    }

    /** Publishes the current state again and asks the store for the owned purchases. */
    public void refresh() {
        publish();
        PurchaseManager.getInstance().queryStore();
    }

    /** The billing service could not be reached: the saved state stays, marked not ready. */
    public void onBillingUnavailable() {
        billingReady = false;
        publish();
    }

    private void publish() {
        PurchaseManager.getInstance().publish(getBillingState(), collectProductIds());
    }

    private List<String> collectProductIds() {
        List<String> ids = new ArrayList<>();
        Inventory inv = inventory;
        if (inv != null) {
            ids.addAll(inv.getAllOwnedSkus());
        }
        BillingPurchase p = premiumPurchase;
        if (p != null && !ids.contains(p.getSku())) {
            ids.add(p.getSku());
        }
        return ids;
    }

    private static SharedPreferences prefs() {
        Context context = TheApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void savePurchaseData(BillingPurchase purchase) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        if (purchase == null) {
            sp.edit().remove(KEY_PURCHASE).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("itemType", purchase.getItemType());
            json.put("orderId", purchase.getOrderId());
            json.put("sku", purchase.getSku());
            json.put("purchaseState", purchase.getPurchaseState());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("developerPayload", purchase.getDeveloperPayload());
            json.put("token", purchase.getToken());
            json.put("originalJson", purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());
            json.put("autoRenewing", purchase.isAutoRenewing());
            sp.edit().putString(KEY_PURCHASE, json.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    private static BillingPurchase loadSavedPurchase() {
        SharedPreferences sp = prefs();
        String data = sp == null ? null : sp.getString(KEY_PURCHASE, null);
        if (data == null) {
            return null;
        }
        try {
            return new SavedPurchase(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    /** A premium purchase restored from the app's own storage. */
    private static class SavedPurchase implements BillingPurchase {
        private final JSONObject json;

        SavedPurchase(JSONObject json) {
            this.json = json;
        }

        @Override public String getItemType() { return json.optString("itemType"); }
        @Override public String getOrderId() { return json.optString("orderId"); }
        @Override public String getSku() { return json.optString("sku"); }
        @Override public int getPurchaseState() { return json.optInt("purchaseState"); }
        @Override public long getPurchaseTime() { return json.optLong("purchaseTime"); }
        @Override public String getDeveloperPayload() { return json.optString("developerPayload"); }
        @Override public String getToken() { return json.optString("token"); }
        @Override public String getOriginalJson() { return json.optString("originalJson"); }
        @Override public String getSignature() { return json.optString("signature"); }
        @Override public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
    }

    /**
     * The premium state at one moment. Without a premium purchase nothing is premium.
     */
    public static class BillingState {
        private final BillingPurchase premiumPurchase;
        private final boolean billingReady;

        public BillingState(BillingPurchase premiumPurchase, boolean billingReady) {
            this.premiumPurchase = premiumPurchase;
            this.billingReady = billingReady;
        }

        public BillingPurchase getPremiumPurchase() {
            return premiumPurchase;
        }

        /** The billing service answered the last query. */
        public boolean isBillingReady() {
            return billingReady;
        }

        /** A premium product was bought (it may have run out since). */
        public boolean isPremium() {
            return premiumPurchase != null;
        }

        public boolean isSubscribed() {
            return premiumPurchase != null && "subs".equals(premiumPurchase.getItemType());
        }

        public boolean isMonthly() {
            return premiumPurchase != null && IabUtils.isMonthlySubscription(premiumPurchase.getSku());
        }

        public boolean isYearly() {
            return premiumPurchase != null && IabUtils.isYearlySubscription(premiumPurchase.getSku());
        }

        /** A plan that does not renew has run out once its period since the purchase is over. */
        public boolean isExpired() {
            if (premiumPurchase == null || premiumPurchase.isAutoRenewing()) {
                return false;
            }
            long days = isMonthly() ? 30L : isYearly() ? 365L : 0L;
            return days > 0 && System.currentTimeMillis() > premiumPurchase.getPurchaseTime() + days * DAY_MS;
        }

        /** The plan in force is the monthly one. */
        public boolean isFirstPlan() {
            return getPlanId() == 1;
        }

        /** The plan in force is the yearly one. */
        public boolean isSecondPlan() {
            return getPlanId() == 2;
        }

        public boolean isActive() {
            return isPremium() && !isExpired();
        }

        /** The panels' names: a premium product was bought / billing answered / the plan is in force. */
        public boolean isPaid() {
            return isPremium();
        }

        public boolean isReady() {
            return billingReady;
        }

        public boolean isPremiumActive() {
            return isActive();
        }

        public int getPlanId() {
            if (!isActive()) {
                return 0;
            }
            return isMonthly() ? 1 : isYearly() ? 2 : 3;
        }

        public String getOrderId() {
            return premiumPurchase == null ? "" : premiumPurchase.getOrderId();
        }
    }
}
