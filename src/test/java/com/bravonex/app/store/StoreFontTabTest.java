/*
 * Opens the store on its font tab through the same recorded-intent path an editor uses, then polls
 * until a font page's adapter has items. It checks that exactly one font page exists and that the
 * page shows the served fonts and category tabs. fontPages collects the font fragments attached to
 * the store's fragment manager at the moment of the call. It is used both inside the wait loop and
 * for the final checks.
 */
package com.bravonex.app.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.app.store.ui.StoreFontFragment;
import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The store opened on its font tab (as the editor's font panel opens it) lists the server's fonts. */
@RunWith(RobolectricTestRunner.class)
public class StoreFontTabTest {

    /**
     * Filters the store's fragments by type. The result is empty until the font page is attached,
     * and the wait loop tolerates that.
     */
    private static List<StoreFontFragment> fontPages(StoreActivity store) {
        List<StoreFontFragment> pages = new ArrayList<>();
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoreFontFragment) {
                pages.add((StoreFontFragment) fragment);
            }
        }
        return pages;
    }

    @Test
    public void theFontTabShowsTheServersFontsOnce() throws Exception {
        LocalServer.start();
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity.startForResult(editor, StoreActivity.TAB_FONT, 1000);
        Intent open = shadowOf(editor).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, open).setup().get();
        // Polls at most 200 rounds with 25 ms sleeps, about five seconds plus looper work. It
        // stops as soon as the first font page has any item, and otherwise falls through to the
        // assertions after the last round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<StoreFontFragment> pages = fontPages(store);
            if (!pages.isEmpty() && pages.get(0).adapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(25);
        }
        List<StoreFontFragment> pages = fontPages(store);
        // Counting the pages instead of taking the first one catches a font fragment that was
        // added twice.
        assertEquals("one font page", 1, pages.size());
        // font_list.json: four fonts in four categories, and the "all" tab before them
        assertEquals(4, pages.get(0).adapter().getItemCount());
        assertEquals(5, pages.get(0).getMTagTabLayout().getTabCount());
    }
}
