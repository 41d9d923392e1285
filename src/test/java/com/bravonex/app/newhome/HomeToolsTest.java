package com.bravonex.app.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {

    @Test
    public void theGridTileOpensTheEditorForAGrid() throws Exception {
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.main_feature_grid_entry).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.bravonex.app.release.PhotoGridActivity", next.getComponent().getClassName());
        assertEquals("grid", next.getStringExtra(MainPage.EXTRA_FEATURE));
    }
}
