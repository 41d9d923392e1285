/*
 * Two tests cover the host for the ads SDK's full-screen screen. The first starts AdActivity from
 * the Application and follows the recorded start to AdmobAdActivity. It then checks the intent the
 * host forwards and that the ad's returned result closes the host. The second checks that finish()
 * does not close the host once it has started another page.
 */
package com.bravonex.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The ads SDK's full-screen ad screen: the Application turns its launch into AdmobAdActivity,
 * which opens the SDK's AdActivity with the same intent and closes when the ad returns.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdActivityTest {

    @Test
    public void sdkAdScreenIsHostedAndClosesWhenTheAdReturns() {
        Application app = RuntimeEnvironment.getApplication();
        // Built the way a launch from a non-activity context would be, with FLAG_ACTIVITY_NEW_TASK
        // and an SDK extra, so the test can check that the extra survives and the flag does not.
        Intent sdkIntent = new Intent().setComponent(new ComponentName(app, AdActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.google.android.gms.ads.internal.overlay.useClientJar", true);
        app.startActivity(sdkIntent);

        Intent redirected = shadowOf(app).getNextStartedActivity();
        assertNotNull(redirected);
        assertEquals(AdmobAdActivity.class.getName(), redirected.getComponent().getClassName());

        AdmobAdActivity host = Robolectric.buildActivity(AdmobAdActivity.class, redirected).setup().get();
        ShadowActivity.IntentForResult ad = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("the host did not open the SDK's ad screen", ad);
        assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertTrue(ad.intent.getBooleanExtra("com.google.android.gms.ads.internal.overlay.useClientJar", false));
        // The forwarded intent has NEW_TASK cleared, so the ad screen is started for a result from
        // the host rather than in a new task.
        assertEquals(0, ad.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(host.isFinishing());

        // Returning RESULT_CANCELED from the ad screen finishes the host.
        shadowOf(host).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        assertTrue("the host stays open after the ad closed", host.isFinishing());
    }

    @Test
    public void aPageOpenedFromTheAdKeepsTheHostUntilTheUserReturns() {
        AdmobAdActivity host = Robolectric.buildActivity(AdmobAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdmobAdActivity.class)).setup().get();
        // Once the host has started a page of its own, a finish() call is held back and the host
        // stays open.
        host.startActivity(new Intent(Intent.ACTION_VIEW));
        host.finish();
        assertFalse(host.isFinishing());
    }
}
