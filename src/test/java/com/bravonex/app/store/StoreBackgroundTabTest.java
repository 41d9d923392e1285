/*
 * Starts the local server, has a bare activity launch the store on its background tab, and builds
 * the store from the intent that launch recorded. It then waits on the main looper until the
 * store's grid has items, and checks the grid's single pack.
 */
package com.bravonex.app.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's background tab, opened on a new install, lists the server's background packs. */
@RunWith(RobolectricTestRunner.class)
public class StoreBackgroundTabTest {

    @Test
    public void theBackgroundTabShowsTheServedPacks() throws Exception {
        LocalServer.start();
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the launch is recorded on the editor's shadow rather than run, so the
        // store is built from the intent read back in the next statement.
        StoreActivity.startForResult(editor, StoreActivity.TAB_BACKGROUND, 1000);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = StoreTests.findGrid(store.getWindow().getDecorView());
        // The list arrives asynchronously, so idleUntil drains the main looper until the adapter
        // has any item. It gives up silently after its round limit, leaving the count check to
        // report the failure.
        StoreTests.idleUntil(() -> grid.getAdapter().getCount() > 0);
        // background_list.json: one pack
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("bg_sky", ((BaseResourcesInfo) grid.getAdapter().getItem(0)).packageName);
    }
}
