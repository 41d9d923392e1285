/*
 * Exercises the ad loaders under Robolectric, where the ads SDK fills nothing. What can be
 * observed is therefore the loader chosen for each id and the error code a loader reports when it
 * stops before a request. The gates are driven through shared state: cloud values written into the
 * remote_config preferences, the shadow connectivity manager, and the ad-free time held by
 * AdUserUtils. Small callback classes record failure codes and load counts, and each test pumps
 * the main looper before checking them.
 */
package com.bravonex.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravonex.ad.ads.AdManager;
import com.bravonex.ad.ads.InterstitialAdManager;
import com.bravonex.ad.callback.AdDataCallback;
import com.bravonex.ad.callback.AdStateCallback;
import com.bravonex.ad.callback.AdConfigSource;
import com.bravonex.ad.data.AdDataHandle;
import com.bravonex.ad.data.AdmobInterstitialDataHandle;
import com.bravonex.ad.data.AdmobRewardedDataHandle;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.release.AdUnitHelper;
import com.bravonex.cloudlib.ads.AdUserUtils;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader layer: the registry hands out the loader for each ad unit id, and every loader stops
 * before a request, with its failure code, when ads are off or there is no network. Also the
 * rewarded ad that the unlock dialogs use.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderRulesTest {
    /**
     * Five ad unit ids, each of which the registry test expects to map to a different loader type.
     */
    static final String FILTERED = "ca-app-pub-0000000000000000/0000000001";
    static final String BANNER = "ca-app-pub-0000000000000000/0000000002";
    static final String CONTENT = "ca-app-pub-0000000000000000/0000000003";
    static final String PRELOAD = "ca-app-pub-0000000000000000/0000000004";
    static final String SPLASH = "ca-app-pub-0000000000000000/0000000005";

    /**
     * Records only failures, so an empty list means the loader either passed its gates or was
     * never asked to load.
     */
    static class Failures implements AdDataCallback<Object> {
        final List<Integer> codes = new ArrayList<>();
        @Override public void onAdFailedToLoad(int errorCode) { codes.add(errorCode); }
    }

    /**
     * Counts loads and collects load-failure codes. Show and reward events are ignored because no
     * ad is ever shown in these tests.
     */
    static class RewardEvents implements AdStateCallback {
        final List<Integer> failures = new ArrayList<>();
        int loaded;
        @Override public void onLoaded(AdmobRewardedDataHandle ad) { loaded++; }
        @Override public void onLoadFailed(int errorCode) { failures.add(errorCode); }
        @Override public void onDismissed(AdmobRewardedDataHandle ad) { }
        @Override public void onShown(AdmobRewardedDataHandle ad) { }
        @Override public void onShowFailed(int errorCode) { }
        @Override public void onRewarded(AdmobRewardedDataHandle ad, RewardItem item) { }
    }

    /**
     * Stores the value under module:key; for example, ads_enabled under ad_config becomes
     * ad_config:ads_enabled. It commits synchronously so the next load reads it.
     */
    static void cloud(String module, String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .edit().putString(module + ":" + key, value).commit();
    }

    /**
     * Ten rounds of idling the main looper and sleeping 20 ms, about 200 ms in all, so results
     * posted from background work arrive before the assertions.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void start() {
        // Makes sure the Robolectric application exists before any test body runs.
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void registryServesTheLoaderOfEachIdAndCallersAskForThoseIds() {
        AdLoaderRegistry registry = AdLoaderRegistry.INSTANCE;
        assertTrue(registry.getAdLoader(FILTERED) instanceof FilteredNativeAdLoader);
        assertTrue(registry.getAdLoader(BANNER) instanceof AdmobNativeLoader);
        assertTrue(registry.getAdLoader(CONTENT) instanceof ContentNativeAdLoader);
        assertTrue(registry.getAdLoader(PRELOAD) instanceof PreloadNativeAdLoader);
        assertTrue(registry.getAdLoader(SPLASH) instanceof SplashAdmobAdLoader);
        // Repeated lookups return the same instance, not a new loader each time.
        assertSame(registry.getAdLoader(CONTENT), registry.getAdLoader(CONTENT));
        // Empty and unknown ids give null rather than a default loader.
        assertNull(registry.getAdLoader(""));
        assertNull(registry.getAdLoader("ca-app-pub-0000000000000000/0000000000"));
        assertNull(registry.getPostLoader(""));

        // The result page asks for the content loader; the banner unit is the one AdmobNativeLoader serves.
        assertSame(registry.getAdLoader(CONTENT), InterstitialAdManager.INSTANCE.getResultPageAdLoader());
        assertTrue(AdUnitHelper.isTargetAdUnit(BANNER));
        AdmobNativeLoader banner = (AdmobNativeLoader) registry.getAdLoader(BANNER);
        // isReady is false before load and must be true right after it, with no looper idling, so
        // it turns true within load itself.
        assertFalse(banner.isReady());
        banner.load();
        assertTrue("the banner unit made no banner request", banner.isReady());
    }

    @Test
    public void cloudAdsSwitchedOffStopEveryLoaderWithMinus103() throws Exception {
        // ads_enabled set to 0 under ad_config is the switch that all three loaders below must
        // honour.
        cloud("ad_config", "ads_enabled", "0");
        Failures nativeFailures = new Failures();
        ContentNativeAdLoader content = new ContentNativeAdLoader(TheApplication.getAppContext(), CONTENT);
        // The raw cast lets a Failures typed for Object be passed where the loader expects a
        // callback for its own data type.
        content.setCallback((AdDataCallback) nativeFailures);
        content.load();
        Failures interstitialFailures = new Failures();
        AdmobInterstitialLoader interstitial = new AdmobInterstitialLoader(TheApplication.getAppContext(), "unit");
        interstitial.setCallback(new AdConfigSource<AdmobInterstitialDataHandle>() {
            @Override public void onAdFailedToLoad(int errorCode) { interstitialFailures.codes.add(errorCode); }
        });
        interstitial.load();
        RewardEvents rewarded = new RewardEvents();
        RewardedAdmobAdLoader rewardedLoader = new RewardedAdmobAdLoader(TheApplication.getAppContext(), "unit");
        rewardedLoader.setCallback(rewarded);
        rewardedLoader.load();
        idle();

        // Each list holds exactly one -103, so each load stops once at the switch and reports
        // nothing else.
        assertEquals(List.of(-103), nativeFailures.codes);
        assertEquals(List.of(-103), interstitialFailures.codes);
        assertEquals(List.of(-103), rewarded.failures);
    }

    @Test
    public void noNetworkStopsTheLoadWithMinus102() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the loader see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Failures failures = new Failures();
        PreloadNativeAdLoader loader = new PreloadNativeAdLoader(TheApplication.getAppContext(), PRELOAD);
        loader.setCallback((AdDataCallback) failures);
        loader.load();
        idle();
        // A single -102, the no-network code, distinct from the -103 of the ads switch.
        assertEquals(List.of(-102), failures.codes);
    }

    @Test
    public void adFreeUserMakesNoInterstitialRequest() throws Exception {
        // With ads switched off a request shows up as a -103 failure; an ad-free user makes none.
        cloud("ad_config", "ads_enabled", "0");
        // Takes the instance the registry keeps for this id, since the test expects refreshAd to
        // drive that same loader.
        AdmobInterstitialLoader loader = (AdmobInterstitialLoader) AdLoaderRegistry.INSTANCE
                .getPostLoader("ca-app-pub-0000000000000000/0000000000");
        Failures failures = new Failures();
        loader.setCallback(new AdConfigSource<AdmobInterstitialDataHandle>() {
            @Override public void onAdFailedToLoad(int errorCode) { failures.codes.add(errorCode); }
        });

        // Ad-free for the next hour (3,600,000 ms), so refreshAd must not reach the loader at all
        // and no -103 appears.
        AdUserUtils.setAdFreeUntil(System.currentTimeMillis() + 3_600_000L);
        AdManager.getInstance().refreshAd(0, false);
        idle();
        assertTrue(failures.codes.isEmpty());

        // Zero ends the ad-free period. The same refresh now reaches the loader, and the ads
        // switch stops it with one -103.
        AdUserUtils.setAdFreeUntil(0);
        AdManager.getInstance().refreshAd(0, false);
        idle();
        assertEquals(List.of(-103), failures.codes);
    }

    @Test
    public void rewardedAdPassesItsGatesAndHandsOutNothingUntilOneIsLoaded() throws Exception {
        // The ads SDK answers no request under Robolectric: the load must pass the gates (no
        // -10x failure), and nothing is reported as loaded or handed out.
        RewardEvents events = new RewardEvents();
        RewardedAdmobAdLoader loader = new RewardedAdmobAdLoader(TheApplication.getAppContext(),
                "ca-app-pub-0000000000000000/0000000000");
        loader.setCallback(events);
        loader.load();
        idle();
        // No failure code means the switch and network gates passed. loaded stays 0 because the
        // SDK never answers.
        assertTrue(events.failures.isEmpty());
        assertEquals(0, events.loaded);
        assertFalse(loader.isReady());
        // takeAd returns null while nothing is loaded.
        assertNull(loader.takeAd());
    }
}
