/*
 * Drives the store's sticker tab against the local server and checks the pack detail dialog for a
 * free, a paid and a limited pack. setUp resets billing and the download manager, mounts fake
 * external storage, launches StoreActivity on the sticker tab and waits until its grid lists more
 * than one pack. openPack finds a pack in that grid by package name, taps it, fetches the dialog
 * by tag and stores the pack in the opened field. Each test then asks the download manager about
 * that pack to learn whether the dialog's button downloaded it.
 */
package com.bravonex.app.release.sticker;

import static com.bravonex.app.store.StoreTests.idleUntil;
import static com.bravonex.app.store.StoreTests.findGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.R;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Sticker pack detail: the store's sticker tab opens the pack's detail dialog, which previews the
 * pack's stickers; a free pack downloads, a paid one stays locked while unpaid, a limited one
 * offers the video unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailTest {

    private StoreActivity activity;
    private GridView storeGrid;
    /**
     * Set by openPack to the grid's StickerInfo for the pack just tapped, so every test must call
     * openPack before reading it.
     */
    private StickerInfo opened;

    @Before
    public void setUp() throws Exception {
        // Billing and the download manager are reached through static calls and getInstance, so
        // their state is reset here; otherwise a pack downloaded or bought in one test could count
        // as done in the next.
        BillingTesting.reset();
        LocalServer.start();
        StickerDownloadManager.getInstance().resetInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1,048,576 blocks as the total, free and available counts for the
        // external storage directory, so space queries on that path report room for a download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra(StoreActivity.EXTRA_TAB, StoreActivity.TAB_STICKER);
        activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        storeGrid = findGrid(activity.getWindow().getDecorView());
        assertNotNull(storeGrid);
        // Waits for more than one item, not only an adapter, so the pack list is filled before
        // openPack searches it.
        idleUntil(() -> storeGrid.getAdapter() != null && storeGrid.getAdapter().getCount() > 1);
    }

    private StickerPreViewDialogFragment openPack(String pkg) {
        // Linear search by packageName; the matching position is passed as both position and id to
        // performItemClick, which runs the grid's item click listener the way a user tap does.
        for (int i = 0; i < storeGrid.getAdapter().getCount(); i++) {
            if (pkg.equals(((StickerInfo) storeGrid.getAdapter().getItem(i)).packageName)) {
                opened = (StickerInfo) storeGrid.getAdapter().getItem(i);
                storeGrid.performItemClick(storeGrid, i, i);
                // Runs the main looper's pending work so the click's fragment transaction commits
                // and the dialog's view exists before the lookup by tag.
                shadowOf(Looper.getMainLooper()).idle();
                StickerPreViewDialogFragment dialog = (StickerPreViewDialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
                assertNotNull(pkg + ": no detail dialog", dialog);
                assertNotNull(dialog.getView());
                return dialog;
            }
        }
        // Reached only when no grid item has the package name, so a pack missing from the store
        // fails with its name rather than a null dialog.
        throw new AssertionError(pkg + " not listed by the store");
    }

    @Test
    public void freePackIsPreviewedAndDownloaded() throws Exception {
        StickerPreViewDialogFragment dialog = openPack("cats");
        View root = dialog.getView();
        assertEquals("Cats", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // One preview cell per sticker file of the pack.
        GridView preview = root.findViewById(R.id.grid_view);
        // Three preview cells for the cats pack, the same count the download later checks as
        // files.
        assertEquals(3, preview.getAdapter().getCount());

        StickerInfo cats = opened;
        // Checked before the tap, with the manager reset in setUp, so the true result after the
        // tap can only come from this button.
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(cats));
        root.findViewById(R.id.download_btn).performClick();
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(cats));
        assertTrue("the pack was not downloaded", StickerDownloadManager.getInstance().isDownloaded(cats));
        // Unpacked where the preview grid and the sticker lists look.
        File dir = new File(ResourcePathHelper.getResourceDirectory(cats));
        // Each name listed in archivesContent has to exist as a regular file under the pack's
        // resource directory.
        for (String name : cats.archivesContent) {
            assertTrue(name + " not unpacked", new File(dir, name).isFile());
        }
    }

    @Test
    public void paidPackStaysLockedWhileUnpaid() throws Exception {
        StickerPreViewDialogFragment dialog = openPack("party");
        View root = dialog.getView();
        // While locked, the paid pack still previews its two stickers.
        assertEquals(2, ((GridView) root.findViewById(R.id.grid_view)).getAdapter().getCount());
        // Unpaid: the unlock offer shows instead of the download label.
        assertEquals(View.VISIBLE, root.findViewById(R.id.premium_area).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.download_text).getVisibility());
        root.findViewById(R.id.download_btn).performClick();
        // Gives any download the tap might start time to finish, so the assertFalse below sees the
        // final state and not one taken too early.
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(opened));
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(opened));
    }

    @Test
    public void limitedPackOffersTheVideoUnlockAndThePremiumLink() throws Exception {
        View root = openPack("hearts").getView();
        TextView label = root.findViewById(R.id.download_text);
        assertEquals(activity.getString(R.string.detail_dialog_watch_video), label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bepremiumlink).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.premium_area).getVisibility());
        // The store's dialog has no rewarded ad ready, so the watch button lets the pack download.
        root.findViewById(R.id.download_btn).performClick();
        // After the first tap the same label shows the download text, so the second tap on the
        // same button is the download itself.
        assertEquals(activity.getString(R.string.detail_dialog_download), label.getText().toString());
        root.findViewById(R.id.download_btn).performClick();
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(opened));
        assertTrue(StickerDownloadManager.getInstance().isDownloaded(opened));
    }
}
