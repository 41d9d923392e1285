/*
 * Drives AdmobSplashAdDelegate over the inflated native_ad_splash_outer_view and records its
 * callbacks in Events. Remote settings are written by cloud() straight into the remote_config
 * preferences. The first two tests set the splash mode and timeout, then check which callback
 * arrives and, in the first, that the overlay root is hidden. The last two check BlockWordFilter
 * against its own list, against the filter_on switch, and against a list stored through
 * PrefsHelper.
 */
package com.bravonex.app.cloud.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.bravonex.ad.ads.BlockWordFilter;
import com.bravonex.ad.ads.PrefsHelper;
import com.bravonex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash native ad: AdmobSplashAdDelegate over the inflated splash overlay, its modes and
 * timeout, and the word list its ad text is checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * Counts the shown and skipped callbacks. failures keeps the reason strings in arrival order
     * so a test can compare the exact list.
     */
    static class Events implements AdmobSplashAdDelegate.Callback {
        final List<String> failures = new ArrayList<>();
        int shown;
        int skipped;

        @Override public void onAdShown() { shown++; }
        @Override public void onAdSkipped() { skipped++; }
        @Override public void onAdFailed(String reason) { failures.add(reason); }
    }

    static void cloud(String module, String key, String value) {
        // Keys are module:key, e.g. cloud("interstitial_ad", "splash_on", "2") stores
        // "interstitial_ad:splash_on" = "2". commit writes synchronously, so the value is in place
        // before the delegate or filter reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .edit().putString(module + ":" + key, value).commit();
    }

    static View overlay() {
        // Inflated with a null parent, so the layout's root layout params are ignored and the
        // delegate gets a detached view tree.
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.native_ad_splash_outer_view, null);
    }

    @Before
    public void start() {
        // Touching the application here makes sure it has been created before a test writes
        // preferences.
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashAdThatNeverFillsEndsInAFailureWithinItsTimeout() throws Exception {
        cloud("interstitial_ad", "splash_on", "2");
        cloud("interstitial_ad", "request_time_out", "1");
        View overlay = overlay();
        Events events = new Events();
        AdmobSplashAdDelegate delegate = new AdmobSplashAdDelegate(overlay, events);
        delegate.displaySplashAd();
        // Polls up to 100 x 50 ms, about 5 seconds, and stops as soon as the first failure is
        // recorded.
        for (int i = 0; i < 100 && events.failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, events.failures.size());
        assertEquals(0, events.shown);
        // On failure the overlay's root_layout must be GONE.
        assertEquals(View.GONE, overlay.findViewById(R.id.root_layout).getVisibility());

        // After a failure nothing else reaches the caller, also not the timer.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        delegate.destroy();
        assertEquals(1, events.failures.size());
    }

    @Test
    public void splashModesWithoutTheAdmobLoaderFailAtOnce() {
        cloud("interstitial_ad", "splash_on", "5");
        Events events = new Events();
        new AdmobSplashAdDelegate(overlay(), events).displaySplashAd();
        // The failure arrives synchronously inside displaySplashAd, with no idling, and carries
        // the reason onAdLoadFail.
        assertEquals(List.of("onAdLoadFail"), events.failures);
    }

    @Test
    public void adTextIsCheckedAgainstTheBlockList() {
        BlockWordFilter filter = BlockWordFilter.getInstance();
        assertFalse(filter.isTextAllowed("Warning: your phone has a virus"));
        assertFalse(filter.isTextAllowed("Get it at http://ads.example"));
        assertTrue(filter.isTextAllowed("Edit photos with friends"));
        // null text is allowed, so a missing ad field does not block the ad.
        assertTrue(filter.isTextAllowed(null));

        // The filter was fetched before this setting, yet the same text now passes. So the switch
        // takes effect after the filter was obtained.
        cloud("interstitial_ad", "filter_on", "0");
        assertTrue(filter.isTextAllowed("Warning: your phone has a virus"));
    }

    @Test
    public void aDownloadedBlockListEndingInACommaStillAllowsPlainAdText() {
        // Stored as the list download stores its response.
        PrefsHelper.getInstance().putString(RuntimeEnvironment.getApplication(), "splash_ad", "splash_block_list", "virus,");
        BlockWordFilter filter = BlockWordFilter.getInstance();
        assertTrue(filter.isTextAllowed("Edit photos with friends"));
        // The listed word still blocks text that contains it.
        assertFalse(filter.isTextAllowed("Your phone has a virus"));
    }
}
