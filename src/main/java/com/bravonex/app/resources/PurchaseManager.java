package com.bravonex.app.resources;

import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;
import com.bravonex.app.iab.billing.StoreQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes the purchase state: the premium BillingState (purchaseEvents) and the owned products
 * (PurchaseInfo), as LiveData for the screens that lock or unlock content.
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static volatile PurchaseManager sInstance;

    private final MutableLiveData<PremiumService.BillingState> purchaseEvents = new MutableLiveData<>();
    private final MutableLiveData<PurchaseInfo> purchaseLiveData = new MutableLiveData<>();
    private volatile PurchaseInfo purchaseInfo = new PurchaseInfo(new ArrayList<String>(), false);

    public static PurchaseManager getInstance() {
        if (sInstance == null) {
            synchronized (PurchaseManager.class) {
                if (sInstance == null) {
                    sInstance = new PurchaseManager();
                    sInstance.publish(PremiumService.getInstance().getBillingState(), new ArrayList<String>());
                }
            }
        }
        return sInstance;
    }

    public LiveData<PremiumService.BillingState> getPurchaseEvents() {
        return purchaseEvents;
    }

    public static LiveData<PurchaseInfo> getPurchaseLiveData() {
        return getInstance().purchaseLiveData;
    }

    /** The current purchase info; the owner is the caller's lifecycle, kept for its signature. */
    public static PurchaseInfo loadPurchaseInfo(LifecycleOwner owner) {
        return getInstance().getPurchaseInfo();
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /** Asks the store again for the owned purchases; the answer is published when it arrives. */
    public void refreshPurchase(String reason) {
        logEvent("refresh: " + reason);
        PremiumService.getInstance().refresh();
    }

    public void logEvent(String event) {
        Log.d(TAG, event);
    }

    /** Runs a store query whose inventory goes to PremiumService. */
    public void queryStore() {
        StoreQuery.query();
    }

    public void publish(PremiumService.BillingState state, List<String> productIds) {
        PurchaseInfo info = new PurchaseInfo(productIds, state != null && state.isActive());
        purchaseInfo = info;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            purchaseEvents.setValue(state);
            purchaseLiveData.setValue(info);
        } else {
            purchaseEvents.postValue(state);
            purchaseLiveData.postValue(info);
        }
    }
}
