/*
 * Drives SearchActivity against the local server, treating whichever fragment sits in
 * fragment_container as the current page. The first test waits for three trending keywords on the
 * history page and taps the first. It then expects the result page and "cat" at the head of the
 * search history, and finally opens sticker 2001's detail. The other two tests type into the edit
 * text: confirming "party" finds one result, and typing "cats" alone fills the keyword list with
 * one completion.
 */
package com.bravonex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravonex.app.R;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.store.ui.SearchActivity;
import com.bravonex.app.store.ui.search.SearchHistoryFragment;
import com.bravonex.app.store.ui.search.SearchResultFragment;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Sticker search against the local server: trending keywords on the history page, a search that
 * shows the results and records the keyword, and a result's detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSearchTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of idle plus 25 ms, about 5 seconds, and ends early once done
        // holds. The last idle runs work posted during the final sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment current(SearchActivity activity) {
        // Returns whatever fragment currently fills the container, or null before the first page
        // is added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void trendingSearchResultsAndDetail() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idleUntil(() -> {
            Fragment f = current(activity);
            // The fragment and its view are null-checked because the predicate runs from the first
            // round, possibly before any page exists.
            ListView trending = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.search_trending_list);
            return trending != null && trending.getAdapter() != null && trending.getAdapter().getCount() == 3;
        });
        assertTrue(current(activity) instanceof SearchHistoryFragment);
        ListView trending = current(activity).getView().findViewById(R.id.search_trending_list);
        assertEquals("cat", trending.getAdapter().getItem(0));

        // Tapping a trending keyword searches it.
        trending.performItemClick(trending, 0, 0);
        idleUntil(() -> current(activity) instanceof SearchResultFragment);
        assertTrue(current(activity) instanceof SearchResultFragment);
        // The tapped keyword is recorded at the front of the search history.
        assertEquals("cat", AppPreferences.getInstance().getSearchHistoryList().get(0));

        // A result opens the sticker's detail dialog once the store's sticker list is known.
        idleUntil(() -> {
            // Each round calls showStickerDetail again and idles. A call made before the sticker
            // list arrives is simply repeated until the dialog is found by its tag.
            activity.showStickerDetail(2001);
            shadowOf(Looper.getMainLooper()).idle();
            return activity.getSupportFragmentManager().findFragmentByTag(DetailPreviewDlgFragment.TAG) != null;
        });
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DetailPreviewDlgFragment.TAG));
    }

    @Test
    public void typedKeywordFindsItsStickers() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        android.widget.EditText edit = activity.findViewById(R.id.edit_text);

        edit.setText("party");
        // Sending IME_ACTION_DONE to the edit text is what starts the search for the typed text.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> current(activity) instanceof SearchResultFragment);

        android.widget.GridView results = current(activity).getView().findViewById(R.id.search_result_grid);
        assertEquals(1, results.getAdapter().getCount());
        // Exactly one sticker, with item id 2002, matches "party".
        assertEquals(2002, results.getAdapter().getItemId(0));
    }

    @Test
    public void typedTextIsCompletedFromStickerNames() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        android.widget.EditText edit = activity.findViewById(R.id.edit_text);

        // no trending label holds "cats", so the service completes it
        edit.setText("cats");
        // Only setText is called, with no editor action. The keyword list therefore fills while
        // typing rather than from a search.
        idleUntil(() -> {
            ListView list = current(activity).getView().findViewById(R.id.search_keyword_list);
            return list != null && list.getAdapter().getCount() > 0;
        });

        ListView list = current(activity).getView().findViewById(R.id.search_keyword_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cats", list.getAdapter().getItem(0));
    }
}
