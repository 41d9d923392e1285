/*
 * Checks three rules of IabBillingManager against the billing store that BillingTesting sets up,
 * reusing ANNUAL and await from PremiumStateTest. connected() calls startSetup and waits until its
 * callback has run, so later calls meet a manager that is set up. The first test skips this on
 * purpose, to see calls made before setup. The store is reset before each test, so no SKU or
 * purchase carries over.
 */
package com.bravonex.app.iab;

import static com.bravonex.app.iab.PremiumStateTest.ANNUAL;
import static com.bravonex.app.iab.PremiumStateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.iab.billing.IabBillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of IabBillingManager: nothing runs before setup, one purchase flow at a time, and no
 * blocking query on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class IabBillingRulesTest {

    @Before
    public void emptyStore() {
        BillingTesting.reset();
    }

    private static IabBillingManager connected(String key) throws InterruptedException {
        IabBillingManager manager = new IabBillingManager(key);
        // A one-element array lets the lambda hand the result back to the test.
        IabResult[] setup = new IabResult[1];
        manager.startSetup(result -> setup[0] = result);
        // await idles the main looper up to 200 times with 20 ms sleeps, roughly four seconds.
        // This only asserts that an answer arrived, not that it succeeded.
        assertTrue(await(() -> setup[0] != null));
        return manager;
    }

    @Test
    public void requestsBeforeSetupAnswerBillingUnavailable() throws Exception {
        IabBillingManager manager = new IabBillingManager("CONSTRUCT_YOUR_KEY");
        IabResult[] purchase = new IabResult[1];
        // The results are read right after the calls without awaiting, so both refusals must be
        // delivered before the calls return.
        manager.launchPurchaseFlow(null, ANNUAL, 1, (r, p) -> purchase[0] = r, "");
        IabResult[] query = new IabResult[1];
        manager.queryInventory((r, inv) -> query[0] = r);

        // Both requests are expected to answer with code 2.
        assertEquals(2, purchase[0].getResponse());
        assertEquals(2, query[0].getResponse());
        assertFalse(manager.isSubscriptionSupported());
    }

    @Test
    public void secondPurchaseFlowWhileOneIsPendingIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabBillingManager manager = connected("CONSTRUCT_YOUR_KEY");
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();

        // The second flow starts while the first has not yet been answered.
        manager.launchSubscriptionFlow(activity, ANNUAL, null, 1, (r, p) -> first.add(r.getResponse()), "");
        manager.launchSubscriptionFlow(activity, ANNUAL, null, 1, (r, p) -> second.add(r.getResponse()), "");

        // The refusal of the second flow, code 6, arrives at once without polling.
        assertEquals(6, (int) second.get(0));
        // The first flow still gets its own answer: the stand-in store ends it cancelled.
        assertTrue(await(() -> !first.isEmpty()));
        // The first flow's own callback still fires, later, with code 1.
        assertEquals(1, (int) first.get(0));
    }

    @Test
    public void blockingInventoryQueryOnTheMainThreadThrows() throws Exception {
        IabBillingManager manager = connected("CONSTRUCT_YOUR_KEY");
        try {
            // Robolectric runs the test on the main thread, so this blocking call is made from the
            // thread it forbids.
            manager.queryInventorySync(false, null, null);
            fail("a blocking query ran on the main thread");
        } catch (IabRuntimeException e) {
            assertNotNull(e.getResult());
            // The exception carries an IabResult whose response is -1012.
            assertEquals(-1012, e.getResult().getResponse());
        }
    }
}
