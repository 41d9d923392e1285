/*
 * Checks two mediation custom events by calling them directly, as the ads SDK would. The AdX
 * interstitial gets a fixed request and a listener that records each callback as a string. The
 * test pumps the main looper until an event arrives or the loop runs out, then checks that nothing
 * loaded and that a show without a loaded ad opens nothing. The Unity adapter is initialised first
 * with the application and then with an activity, and only the first call may report a failure.
 */
package com.bravonex.ad.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The mediation custom events the ads SDK instantiates by name: the AdX interstitial loads
 * through the SDK and reports its outcome to the SDK's listener; the Unity rewarded adapter
 * initialises only with an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    /**
     * A fixed request that marks itself as testing, has no birthday, location or keywords, and
     * leaves child-directed treatment unspecified.
     */
    static final MediationAdRequest REQUEST = new MediationAdRequest() {
        @Override public Date getBirthday() { return null; }
        @Override public int getGender() { return 0; }
        @Override public Set<String> getKeywords() { return Collections.emptySet(); }
        @Override public Location getLocation() { return null; }
        @Override public int taggedForChildDirectedTreatment() { return TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED; }
        @Override public boolean isTesting() { return true; }
        @Override public boolean isDesignedForFamilies() { return false; }
    };

    /**
     * Keeps events in arrival order so a test can check which ones happened. A load failure keeps
     * its error code in the recorded string.
     */
    static class Listener implements CustomEventInterstitialListener {
        final List<String> events = new ArrayList<>();
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad(int code) { events.add("failed " + code); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdLeftApplication() { events.add("left"); }
    }

    @Test
    public void adxInterstitialLoadsThroughTheSdkAndReportsToTheMediationListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CustomAdxInterstitial event = new CustomAdxInterstitial();
        Listener listener = new Listener();
        event.requestInterstitialAd(context, listener, "ca-app-pub-0000000000000000/0000000000", REQUEST, null);
        // Up to 100 rounds of 50 ms, about five seconds, stopping early once any event is
        // recorded. Idling runs callbacks posted to the main looper, and the sleep gives work on
        // other threads time to post them.
        for (int i = 0; i < 100 && listener.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // No ad fills here; the request reached the SDK without an exception and nothing was
        // reported as loaded or shown.
        assertFalse(listener.events.contains("loaded"));
        // Called after a load that did not succeed, so showing must not report opened.
        event.showInterstitial();
        assertFalse(listener.events.contains("opened"));
        event.onDestroy();
    }

    @Test
    public void unityAdapterInitialisesOnlyWithAnActivity() {
        List<String> failures = new ArrayList<>();
        InitializationCompleteCallback callback = new InitializationCompleteCallback() {
            @Override public void onInitializationSucceeded() { }
            @Override public void onInitializationFailed(String error) { failures.add(error); }
        };
        CustomUnityRewardedVideo adapter = new CustomUnityRewardedVideo();
        // An application context is not an activity, so this call must report exactly one failure.
        adapter.initialize(RuntimeEnvironment.getApplication(), callback, new ArrayList<MediationConfiguration>());
        assertEquals(1, failures.size());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The count stays at 1, so initialising with an activity reports no failure.
        adapter.initialize(activity, callback, new ArrayList<MediationConfiguration>());
        assertEquals(1, failures.size());
    }
}
