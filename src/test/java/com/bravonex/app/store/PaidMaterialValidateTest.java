/*
 * Drives a paid purchase through the store's sticker tab. The store activity opens on the sticker
 * tab, openPack finds the party pack in the grid and taps it, BillingTesting is primed with a
 * purchase, and buy presses the dialog's download button. The test then checks that the pack does
 * not count as downloaded and that an error toast was shown. BillingTesting is reset both before
 * and after the test, so a granted purchase does not carry over.
 */
package com.bravonex.app.store;

import static com.bravonex.app.store.StoreTests.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.R;
import com.bravonex.app.release.sticker.StickerPreViewDialogFragment;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * A paid sticker pack bought in its detail dialog: the build has no licence key, so the app
 * refuses the store's purchase before the server check (POST /v1/iab/material/validate) and the
 * pack is not granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidMaterialValidateTest {

    @After
    public void tearDown() {
        BillingTesting.reset();
    }

    /** Lets posted work and the billing stand-in's answers run for a second. */
    private static void settle() throws InterruptedException {
        // Each of the 40 rounds idles the main looper and then sleeps 25 ms. This gives work
        // finishing off the main looper time to post its results, which the next idle runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Depth-first search of the view tree. Returns the first GridView met, or null when there is
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** Opens the store's sticker tab and taps the pack; returns the pack the dialog shows. */
    private static StickerInfo openPack(StoreActivity store, String pkg) throws InterruptedException {
        GridView grid = findGrid(store.getWindow().getDecorView());
        assertNotNull(grid);
        // Waits until the adapter holds more than one pack before scanning it by package name.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            StickerInfo info = (StickerInfo) grid.getAdapter().getItem(i);
            if (pkg.equals(info.packageName)) {
                // Passes the position as both position and id, then settles so the detail dialog
                // has time to show.
                grid.performItemClick(grid, i, i);
                settle();
                return info;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    private static void buy(StoreActivity store) throws InterruptedException {
        // The dialog opened by openPack is looked up by its tag and must exist before its button
        // can be pressed.
        StickerPreViewDialogFragment dialog = (StickerPreViewDialogFragment) store.getSupportFragmentManager()
                .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
        assertNotNull(dialog);
        // the dialog's billing connection comes up first
        settle();
        dialog.getView().findViewById(R.id.download_btn).performClick();
    }

    @Test
    public void aBoughtPackIsRefusedWithoutALicenceKeyAndDoesNotDownload() throws Exception {
        BillingTesting.reset();
        LocalServer.start();
        // Clears the download manager's state so a pack recorded elsewhere does not count as
        // downloaded here.
        StickerDownloadManager.getInstance().resetInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 is 1,048,576 for each of the total, free and available block counts, so storage
        // checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                        .putExtra(StoreActivity.EXTRA_TAB, StoreActivity.TAB_STICKER)).setup().get();
        StickerInfo party = openPack(store, "party");

        // the store hands over the purchase; with no licence key its signature does not verify
        BillingTesting.grantPurchase("sticker_party", BillingClient.SkuType.INAPP);
        buy(store);
        // Gives a download the chance to finish before the negative check. If the pack stays
        // undownloaded, the wait runs out and the next assertion decides.
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(party));
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(party));
        // The toast text is the paywall error string with -1003 appended directly.
        assertEquals(store.getString(R.string.paywall_error) + "-1003", ShadowToast.getTextOfLatestToast());
    }
}
