package com.bravonex.app.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.iab.billing.IabBillingManager;
import com.bravonex.app.iab.billing.IabEvents;
import com.bravonex.app.iab.billing.IabPurchaseListener;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.resources.PurchaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The premium state as billing (the stand-in store) and the saved state give it, and the purchase
 * flow and inventory query of the billing helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStateTest {
    static final String ANNUAL = "com.bizny.app.premium_annual";
    static final String MONTHLY = "com.bizny.app.premium_monthly";

    /** Records what the billing helper reports. */
    static class Recorder implements IabEvents.PurchaseCallback {
        final List<Integer> results = new ArrayList<>();
        final List<BillingPurchase> purchased = new ArrayList<>();
        boolean setUp;

        @Override public void onPurchaseResult(int result, IabResult iabResult) { results.add(result); }
        @Override public void onSetupSuccess() { setUp = true; }
        @Override public void onSetupError() { }
        @Override public void onPurchased(IabResult result, BillingPurchase purchaseInfo) { purchased.add(purchaseInfo); }
        @Override public void onPurchaseStateChanged(BillingPurchase purchaseInfo, int what, int state) { }
        @Override public void onPurchaseFailed(IabResult result, BillingPurchase purchaseInfo, int what, int failCode) { }
        @Override public void onConnectionChanged(boolean connected) { }
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Asks the store for the owned purchases, as the app's store query does. */
    static Inventory queryStore() throws InterruptedException {
        Recorder recorder = new Recorder();
        IabPurchaseListener listener = new IabPurchaseListener(null, recorder, null);
        listener.start();
        assertTrue(await(() -> recorder.setUp));
        // The query blocks until the store answers, so it runs off the main thread as the app's does.
        Inventory[] inventory = new Inventory[1];
        Thread query = new Thread(() -> inventory[0] = listener.queryInventory(null, null));
        query.start();
        assertTrue(await(() -> !query.isAlive()));
        listener.release();
        shadowOf(Looper.getMainLooper()).idle();
        return inventory[0];
    }

    @Before
    public void emptyStore() throws Exception {
        BillingTesting.reset();
        // The service is a process-wide singleton: a query of the empty store clears what an
        // earlier test left.
        queryStore();
    }

    @Test
    public void ownedSubscriptionIsRefusedWithoutALicenceKeyAndPremiumStaysOff() throws Exception {
        BillingTesting.addOwned(ANNUAL, BillingClient.SkuType.SUBS);
        Inventory inventory = queryStore();

        // The build has no licence key: the store's purchase does not verify and is dropped.
        assertFalse(inventory.hasPurchase(ANNUAL));
        assertFalse(IabUtils.isPremiumUser());
        assertFalse(PurchaseManager.getInstance().getPurchaseInfo().isPremium());
        assertNotEquals(IabUtils.RESULT_ACTIVE, IabUtils.getIabPremiumYearResult());
    }

    @Test
    public void billingManagerQueriesTheInventory() throws Exception {
        BillingTesting.addSkuDetails(ANNUAL, BillingClient.SkuType.SUBS, "$9.99", 9_990_000L);
        IabBillingManager manager = new IabBillingManager("CONSTRUCT_YOUR_KEY");
        IabResult[] setup = new IabResult[1];
        manager.startSetup(result -> setup[0] = result);
        assertTrue(await(() -> setup[0] != null));
        assertTrue(setup[0].isSuccess());

        Inventory[] inventory = new Inventory[1];
        IabResult[] result = new IabResult[1];
        manager.queryInventoryAsync(true, null, Collections.singletonList(ANNUAL), (r, inv) -> {
            result[0] = r;
            inventory[0] = inv;
        });

        assertTrue(await(() -> result[0] != null));
        assertTrue(result[0].isSuccess());
        assertNotNull(inventory[0]);
        assertEquals("$9.99", inventory[0].getSkuDetails(ANNUAL).getPrice());
        assertTrue(inventory[0].getAllOwnedSkus().isEmpty());
    }
}
