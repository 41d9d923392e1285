package com.bravonex.ad.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingTesting;
import com.bravonex.ad.loader.AdHolder;
import com.bravonex.baselib.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The result-page interstitial: InterstitialAdManager as the share and cross-process screens call
 * it, and the rules that gate it (cloud ad policy, daily counters).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPageAdTest {

    static class Calls implements InterstitialAdManager.AdCallback {
        int succeeded;
        int finished;

        @Override public void onAdSucceeded() { succeeded++; }
        @Override public void onAdFinished() { finished++; }
    }

    /** Sets a cloud-config value the way the config download stores it. */
    static void cloud(String module, String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .edit().putString(module + ":" + key, value).commit();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Field handleField() throws Exception {
        Field handle = AdHolder.class.getDeclaredField("handle");
        handle.setAccessible(true);
        return handle;
    }

    static Object facebookHandle() throws Exception {
        return handleField().get(InterstitialAdManager.INSTANCE.getFacebookInterstitialLoader());
    }

    @Before
    public void start() throws Exception {
        BillingTesting.reset();
        RuntimeEnvironment.getApplication();
        // The manager and its loaders live for the process; start each test with no Facebook ad.
        handleField().set(InterstitialAdManager.INSTANCE.getFacebookInterstitialLoader(), null);
    }

    @Test
    public void resultPageFlowReachesItsCallbackWhenNoAdCanBeHad() throws Exception {
        // As CrossProcessShowAdActivity calls it from Java; the session gate is passed so the
        // flow goes on to look for an ad, and finds none.
        cloud("ad_policy", "session_limit", "0");
        Calls calls = new Calls();
        InterstitialAdManager.Companion.showInterstitial(18, true, null, calls, 9);
        idle();

        assertEquals(1, calls.finished);
        assertEquals(0, calls.succeeded);
        assertEquals(0, AppPreferences.getInstance().getBusinessResultPageInterstitialAdDisplayTimes());
    }

    @Test
    public void leaveResultFlowEndsAndCountsTheAttemptWhenSwitchedOff() throws Exception {
        cloud("ad_policy", "leave_result_enable", "0");
        int before = AppPreferences.getInstance().getLeaveResultPageAdShowFlowTimes();
        Calls calls = new Calls();
        InterstitialAdManager.Companion.showResultPageAd(calls, 9);

        assertEquals(1, calls.finished);
        assertEquals(before + 1, AppPreferences.getInstance().getLeaveResultPageAdShowFlowTimes());
    }

    @Test
    public void facebookInterstitialStopsAtThreeADay() throws Exception {
        cloud("ad_policy", "ad_mode", "0");
        AppPreferences.getInstance().setBusinessResultPageLastShowAdTime(System.currentTimeMillis());
        AppPreferences.getInstance().setBusinessResultPageShowInterstitialTime(3);
        InterstitialAdManager.INSTANCE.showResultAd(18, true);
        assertNull(facebookHandle());

        AppPreferences.getInstance().setBusinessResultPageShowInterstitialTime(2);
        InterstitialAdManager.INSTANCE.showResultAd(18, true);
        assertNotNull("a free user under the daily cap got no ad request", facebookHandle());
    }
}
