/*
 * Drives the material promotion screen end to end under Robolectric against the local HTTP server.
 * Each test opens the screen with promotion id 7 and pumps the main looper until the section rows
 * appear, then taps through a row and its detail dialog. The helpers idleUntil, find and rowTitled
 * poll and search the live view tree rather than the adapter, which is why the tall screen
 * qualifier matters. setUp and tearDown share baseUrl, so a test that repoints the server property
 * does not leak into the next one. Download, registration and the started selector intent are
 * checked through the filter manager, the app state and the shadow activity.
 */
package com.bravonex.app.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.TemplateHelper;
import com.bravonex.cloudlib.template.TemplateResource;
import com.bravonex.app.material.promotion.MaterialPromotionActivity;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The material promotion screen: one promotion from the local server in sections; a tapped
 * material opens its detail dialog, which pages through the section's list, downloads the shown
 * material, registers it and uses it in the image selector.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so every section row of the promotion is laid out at once.
@Config(qualifiers = "w400dp-h3000dp")
public class MaterialPromotionTest {
    /**
     * The address LocalServer.start returned; tearDown writes it back into the base URL property.
     */
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        baseUrl = LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage with 1 << 20 (1,048,576) blocks in each StatFs count, so a
        // free-space check before a download finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        // Undoes the failed-load test, which appends a suffix to this property; without it, later
        // tests in the same JVM would load from the 404 path.
        System.setProperty(LocalServer.BASE_URL_PROPERTY, baseUrl);
    }

    /**
     * Pumps the main looper up to 200 times with 25 ms sleeps (about 5 s) so background network
     * and unpacking work can post its results. It returns quietly on timeout and leaves the
     * failure to the caller's assertions; the final idle runs anything posted after the condition
     * turned true.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when nothing in the tree matches.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MaterialPromotionActivity open() {
        // Promotion id 7 is later expected on the selector intent; the entry source value is only
        // set here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialPromotionActivity.class)
                .putExtra("EXTRA_PROMOTE_ID", 7)
                .putExtra("EXTRA_ENTRY_SOURCE", 28);
        // setup() runs create, start, resume and visible, so the load request has begun when this
        // returns.
        return Robolectric.buildActivity(MaterialPromotionActivity.class, intent).setup().get();
    }

    private static View rowTitled(RecyclerView list, String title) {
        // Only rows currently attached as children are searched, not every adapter item, so a row
        // scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View titleView = row.findViewById(R.id.card_title);
            if (titleView != null && title.contentEquals(((android.widget.TextView) titleView).getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void materialDownloadedInPagedDialogIsRegisteredAndUsed() throws Exception {
        MaterialPromotionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.main_list);
        String filters = activity.getString(R.string.promotion_filters);
        // Waiting on the adapter as well keeps rowTitled from running against an empty list.
        idleUntil(() -> list.getAdapter() != null && rowTitled(list, filters) != null);
        View filterRow = rowTitled(list, filters);
        assertNotNull("the promotion's filter section was not shown", filterRow);

        // The first filter (Warm) is tapped; in its dialog the user pages to the second (Cool)
        // and downloads that one.
        filterRow.findViewById(R.id.main_promote_get).performClick();
        // The click commits the dialog fragment through a posted transaction; idling lets
        // findFragmentByTag see it.
        shadowOf(Looper.getMainLooper()).idle();
        DetailPreviewDlgFragment dialog = (DetailPreviewDlgFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DetailPreviewDlgFragment.TAG);
        assertNotNull(dialog);
        GridView pages = find(dialog.getView(), GridView.class);
        assertNotNull(pages);
        // Position 1 of the paging grid is the section's second material, so the test can check
        // that the dialog acts on the page shown rather than on the one tapped.
        FilterGroupInfo cool = (FilterGroupInfo) pages.getAdapter().getItem(1);
        assertEquals("filter_cool", cool.packageName);
        // Selects page 1 with id 1; the download that follows must act on this page, not on Warm.
        pages.performItemClick(pages, 1, 1);
        dialog.getView().findViewById(R.id.download_btn).performClick();
        // Waits until the download and unpack have finished and the filter is registered.
        idleUntil(() -> FilterResourceManager.getInstance().isDownloaded(cool));

        FilterResourceManager filtersManager = FilterResourceManager.getInstance();
        assertTrue("the downloaded filter was not registered", filtersManager.isDownloaded(cool));
        // Every registered filter is checked, so a download of the first-tapped material fails the
        // test even when Cool is also present.
        for (FilterGroupInfo info : filtersManager.getDownloadedList()) {
            assertFalse("the first-tapped filter was registered instead", "filter_warm".equals(info.packageName));
        }
        // Each name listed in the archive content must exist as a regular file under the unpacked
        // folder.
        for (String name : cool.archivesContent) {
            assertTrue(name + " not unpacked", new File(cool.getDecompressedPath(), name).isFile());
        }

        // Use: the image selector opens for it and the promotion screen closes.
        dialog.getView().findViewById(R.id.download_btn).performClick();
        // The second click on the same button, now that Cool is downloaded, is the use action;
        // idling lets it start the selector.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImageSelector.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_filter_store", false));
        assertEquals(7, next.getIntExtra("EXTRA_PROMOTE_ID", 0));
        // The selection is read from the app-wide state, which the use action sets before the
        // selector starts.
        assertEquals(2, AppState.selectedResourceType);
        assertEquals("filter_cool", AppState.getSelectedPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsTheHintInsteadOfTheList() throws Exception {
        // The server answers 404 under this base.
        System.setProperty(LocalServer.BASE_URL_PROPERTY, baseUrl + "missing/");
        // The property is repointed before open so that the very first load already hits the 404
        // path.
        MaterialPromotionActivity activity = open();
        View hint = activity.findViewById(R.id.task_no_network_hint);
        idleUntil(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The progress bar hidden and the hint shown together mean the load ended in the error
        // state rather than still waiting.
        assertEquals(View.GONE, activity.findViewById(R.id.task_progressbar).getVisibility());
        RecyclerView list = activity.findViewById(R.id.main_list);
        // Either no adapter was set or it holds no rows; both mean no section was drawn.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void sectionsShowUpToThreeMaterialsAndPriceOnlyLockedOnes() throws Exception {
        MaterialPromotionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.main_list);
        String filters = activity.getString(R.string.promotion_filters);
        String backgrounds = activity.getString(R.string.promotion_backgrounds);
        // Both rows must be laid out at once, which the tall screen qualifier provides.
        idleUntil(() -> rowTitled(list, filters) != null && rowTitled(list, backgrounds) != null);

        // Filters: Warm (free) in the main slot, Gold (paid, not bought) in the last small slot.
        View filterRow = rowTitled(list, filters);
        assertEquals("Warm", ((android.widget.TextView) filterRow.findViewById(R.id.main_promote_title)).getText().toString());
        // Warm is free, so its price view is hidden.
        assertEquals(View.GONE, filterRow.findViewById(R.id.main_promote_price).getVisibility());
        ViewGroup small = filterRow.findViewById(R.id.other_promote);
        assertEquals(View.VISIBLE, small.getVisibility());
        // Child 1 of the small-slot group is the second small slot, where Gold is shown; its price
        // view carries the price text.
        android.widget.TextView goldPrice = small.getChildAt(1).findViewById(R.id.second_promote_price);
        assertEquals(View.VISIBLE, goldPrice.getVisibility());
        assertEquals("$0.99", goldPrice.getText().toString());

        // A section of one material hides the small slots.
        View backgroundRow = rowTitled(list, backgrounds);
        // With a single material there is nothing for the small slots, so the whole group is gone.
        assertEquals(View.GONE, backgroundRow.findViewById(R.id.other_promote).getVisibility());
    }

    /** A template needs no download: "use" goes through the template loader to the selector. */
    @Test
    public void usedTemplateIsPendingForTheSelector() throws Exception {
        MaterialPromotionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.main_list);
        String templates = activity.getString(R.string.promotion_templates);
        idleUntil(() -> rowTitled(list, templates) != null);
        rowTitled(list, templates).findViewById(R.id.main_promote_get).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailPreviewDlgFragment dialog = (DetailPreviewDlgFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DetailPreviewDlgFragment.TAG);
        assertNotNull(dialog);

        // A template offers the use action straight away, so one click leads to the selector.
        dialog.getView().findViewById(R.id.download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImageSelector.class.getName(), next.getComponent().getClassName());
        // takePendingTemplate returns the template held for the selector, expected to be the
        // tapped row's template with id t501.
        TemplateResource pending = TemplateHelper.takePendingTemplate();
        assertNotNull(pending);
        assertEquals("t501", pending.getTemplateInfo().id);
        assertTrue(activity.isFinishing());
    }
}
