/*
 * Checks three rules without the store's grid. pack builds a StickerInfo by hand, and showDetail
 * opens a DetailPreviewDlgFragment whose callback passes finished downloads to the manager. The
 * paid test waits the full polling time before asserting that nothing was downloaded or written.
 * The failed-download test follows the button from unclickable back to clickable. The tag test
 * feeds one tag straight to processStickerList and reads back the saved decoration list.
 */
package com.bravonex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bravonex.app.R;
import com.bravonex.app.release.retouch.StickerDecoList;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.resources.sticker.StickerData;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.resources.sticker.StickerList;
import com.bravonex.app.resources.sticker.StickerTagInfo;
import com.bravonex.app.store.ui.BaseDetailDialog;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.app.store.ui.adapter.StickerDetailAdapter;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.sns.request.SnsRequest;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Rules of the sticker materials: paid packs stay locked while unpaid, a failed download leaves
 * nothing listed, and the store's tag groups find their packs by package name.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
    /**
     * Base URL returned by LocalServer.start(); the archive URLs in the tests are built on it.
     */
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        baseUrl = LocalServer.start();
        StickerDownloadManager.getInstance().resetInstance();
        // The shared storage is mounted and has room for materials.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 120 rounds of idle plus a 25 ms sleep, about 3 seconds, and stops early
        // once done is true. The final idle runs anything posted during the last sleep.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerInfo pack(String pkg, int valueType, String url) {
        // The first argument is "30" followed by the name length. For example, "party" gives
        // "305", "cats" gives "304" and "missing" gives "307", so each pack here gets a different
        // value.
        StickerInfo info = new StickerInfo("30" + pkg.length(), pkg, pkg, -1, 0, null);
        info.versionCode = 1;
        // The tests pass 1 for the paid pack and 0 for the free ones.
        info.setValueType(valueType);
        info.archivesUrl = url;
        info.archivesContent = new String[]{pkg + "_01.png"};
        return info;
    }

    private DetailPreviewDlgFragment showDetail(StoreActivity activity, StickerInfo info) {
        StickerDetailAdapter adapter = new StickerDetailAdapter(activity);
        adapter.setItems(new StickerInfo[]{info});
        DetailPreviewDlgFragment dialog = DetailPreviewDlgFragment.newInstance(info, (byte) 1, 1, adapter, null,
                new BaseDetailDialog.DownloadCallback<StickerInfo>() {
                    @Override
                    public void onDownloadFinished(StickerInfo resource, String path) {
                        // A finished download is handed to the manager together with its path;
                        // onUseResource is left empty.
                        StickerDownloadManager.markDownloaded(resource, path);
                    }

                    @Override
                    public void onUseResource(StickerInfo resource) {
                    }
                }, "999", false);
        FragmentUtils.showDialog(activity.getSupportFragmentManager(), dialog, DetailPreviewDlgFragment.TAG);
        // Runs the pending fragment transaction so getView() returns the dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void paidPackStaysLockedWhileUnpaid() throws Exception {
        StickerInfo party = pack("party", 1, baseUrl + "materials/party.zip");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View root = showDetail(activity, party).getView();
        assertNotNull(root);
        assertEquals(View.VISIBLE, root.findViewById(R.id.premium_area).getVisibility());
        root.findViewById(R.id.download_btn).performClick();
        // A condition that is never true makes idleUntil wait all 120 rounds. This gives any
        // download that might start time to finish before the checks.
        idleUntil(() -> false);
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(party));
        assertFalse(new File(ResourcePathHelper.getResourceDirectory(party)).exists());
    }

    @Test
    public void failedDownloadListsNothing() throws Exception {
        StickerInfo missing = pack("missing", 0, baseUrl + "materials/missing.zip");
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View root = showDetail(activity, missing).getView();
        root.findViewById(R.id.download_btn).performClick();
        // The button stops being clickable while a download runs, so this shows that the click
        // started one.
        assertFalse("the download did not start", root.findViewById(R.id.download_btn).isClickable());
        // The button turns clickable again when the download ends. For missing.zip, the checks
        // that follow expect that end to be a failure.
        idleUntil(() -> root.findViewById(R.id.download_btn).isClickable());
        assertTrue("the download button is usable again for a retry", root.findViewById(R.id.download_btn).isClickable());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue("the retry dialog is shown", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(missing));
    }

    @Test
    public void decorationTagFindsItsPacksByPackageName() {
        StickerData data = new StickerData();
        data.stickers = new StickerList(Arrays.asList(pack("cats", 0, null), pack("party", 1, null)));
        StickerTagInfo deco = new StickerTagInfo();
        deco.id = 3;
        // The tag lists party before cats, the reverse of the sticker list's order, so the saved
        // order shows which of the two orders is followed.
        deco.packages = Arrays.asList("party", "cats");
        data.tags = Arrays.asList(deco);

        StickerDownloadManager.getInstance().processStickerList(data);

        StickerDecoList saved = new SnsRequest<>(StickerDecoList.class).load();
        assertNotNull(saved);
        assertEquals(2, saved.stickers.size());
        // party comes first, so the saved stickers follow the tag's package order rather than the
        // sticker list's order.
        assertEquals("party", saved.stickers.get(0).packageName);
    }
}
