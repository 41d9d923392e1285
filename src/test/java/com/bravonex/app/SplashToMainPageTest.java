/*
 * Follows the real launch path. The package's launch intent must name SplashActivity, and the
 * splash is run until it starts MainPage and finishes. MainPage built from that intent must then
 * show NewHomeFragment and record a version in its preferences. awaitNextActivity is shared with
 * LaunchApp, and LocalServer is started before every test.
 */
package com.bravonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravonex.app.newhome.NewHomeFragment;

import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashToMainPageTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    /** Runs the main looper until the splash has started its next screen, at most a few seconds. */
    static Intent awaitNextActivity(SplashActivity splash) throws InterruptedException {
        // 100 rounds of idle plus a 50 ms real sleep give at most about 5 seconds. The sleeps let
        // work on other threads catch up between idles, and null comes back on timeout so each
        // caller decides how to fail.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // handed out once.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launcherSplashOpensMainPageWithTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = awaitNextActivity(splash);
        assertNotNull("the splash never started the main page", next);
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        // The splash finishes right after starting the main page, on the timer's thread.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // The loop above waits up to 20 x 50 ms, about one second, for finish to arrive from the
        // other thread.
        assertTrue(splash.isFinishing());

        // Building MainPage from the splash's own intent carries along any extras the splash set.
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainPage page = controller.get();
        // findFragmentById on the container gives the fragment currently added there. The idle
        // first lets a pending commit complete.
        Fragment home = page.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(home instanceof NewHomeFragment);
        assertNotNull(home.getView());
        // Only the presence of Main_Version is checked, not its value.
        assertTrue(app.getSharedPreferences("MainPage", Context.MODE_PRIVATE).contains("Main_Version"));
    }
}
