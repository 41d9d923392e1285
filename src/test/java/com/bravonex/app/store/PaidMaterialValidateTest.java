package com.bravonex.app.store;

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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.R;
import com.bravonex.app.iab.TestStoreKey;
import com.bravonex.app.release.sticker.StickerPreViewDialogFragment;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.server.LocalServer;
import com.bravonex.server.MaterialValidateEndpoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A paid sticker pack bought in its detail dialog is checked by the server
 * (POST /v1/iab/material/validate), which answers with the pack's url; the pack then downloads.
 * A purchase the server cannot verify unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidMaterialValidateTest {

    @After
    public void tearDown() {
        BillingTesting.reset();
        System.clearProperty(MaterialValidateEndpoint.STORE_KEY_PROPERTY);
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work and the billing stand-in's answers run for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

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
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            StickerInfo info = (StickerInfo) grid.getAdapter().getItem(i);
            if (pkg.equals(info.packageName)) {
                grid.performItemClick(grid, i, i);
                settle();
                return info;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    private static void buy(StoreActivity store) throws InterruptedException {
        StickerPreViewDialogFragment dialog = (StickerPreViewDialogFragment) store.getSupportFragmentManager()
                .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
        assertNotNull(dialog);
        // the dialog's billing connection comes up first
        settle();
        dialog.getView().findViewById(R.id.download_btn).performClick();
    }

    @Test
    public void aBoughtPackDownloadsOnlyWithTheUrlOfAServerVerifiedPurchase() throws Exception {
        BillingTesting.reset();
        BillingTesting.setStoreKey(TestStoreKey.PRIVATE);
        LocalServer.start();
        StickerDownloadManager.getInstance().resetInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                        .putExtra(StoreActivity.EXTRA_TAB, StoreActivity.TAB_STICKER)).setup().get();
        StickerInfo party = openPack(store, "party");

        // a server that cannot check the store's signature grants nothing
        BillingTesting.grantPurchase("sticker_party", BillingClient.SkuType.INAPP);
        buy(store);
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(party));
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(party));

        // with the store's public key (the tests' licence key) it verifies the purchase and
        // answers with the pack's url
        System.setProperty(MaterialValidateEndpoint.STORE_KEY_PROPERTY,
                RuntimeEnvironment.getApplication().getString(R.string.iab_public_key));
        BillingTesting.grantPurchase("sticker_party", BillingClient.SkuType.INAPP);
        buy(store);
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(party));
        assertTrue("the bought pack downloads with the url the server gave",
                StickerDownloadManager.getInstance().isDownloaded(party));
    }
}
