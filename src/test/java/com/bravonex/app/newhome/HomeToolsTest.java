/*
 * Checks the home page's tool entries. The grid tile starts the editor with the grid feature
 * extra. The store entry finishes home, and the store starts home again on back press. The
 * more-tools overlay is added to and removed from its container, and the bar's first tile also
 * starts the grid feature.
 */
package com.bravonex.app.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.fasttools.NewFastToolsFragment;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {

    @Test
    public void theGridTileOpensTheEditorForAGrid() throws Exception {
        // Each test starts the server before building the page, so the page's loads have somewhere
        // to go.
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // Lets the page's posted start-up work run before any view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.main_feature_grid_entry).performClick();
        // The intent is compared by class name string, so the editor class need not be loaded
        // here.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.bravonex.app.release.PhotoGridActivity", next.getComponent().getClassName());
        assertEquals("grid", next.getStringExtra(MainPage.EXTRA_FEATURE));
    }

    @Test
    public void theStoreOpenedFromHomeReplacesItAndBringsItBackWhenLeft() throws Exception {
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.main_feature_store_entry).performClick();
        // The store replaces home: home is finishing as soon as it has opened the store.
        assertTrue(page.isFinishing());
        Intent open = shadowOf(page).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, open).setup().get();
        // Backing out of the store finishes it and starts home again, which is checked next.
        store.onBackPressed();
        assertTrue(store.isFinishing());
        assertEquals(MainPage.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreToolsOverlayOpensAndClosesAndTheBarTilesOpenTheirScreens() throws Exception {
        LocalServer.start();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        page.findViewById(R.id.main_feature_more_tool_entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is a fragment placed in its own container; idling commits the transaction
        // first.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main_fast_tools_container)
                instanceof NewFastToolsFragment);
        page.findViewById(R.id.new_fast_tool_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After cancel the container holds no fragment at all.
        assertEquals(null, page.getSupportFragmentManager().findFragmentById(R.id.main_fast_tools_container));

        // The bar's tiles come from FastToolsFactory; the first is the grid.
        ViewGroup tiles = page.findViewById(R.id.main_tool_tiles);
        // More than three tiles show that the bar was filled before one is clicked.
        assertTrue(tiles.getChildCount() > 3);
        tiles.getChildAt(0).findViewById(R.id.fast_tool_layout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("grid", next.getStringExtra(MainPage.EXTRA_FEATURE));
    }
}
