/*
 * Checks the photo editor's Sticker panel: which packs it lists, and what tapping a sticker does.
 * Each test opens the grid editor, presses the Sticker tool through openPanel and taps cells
 * through pick. Tests that need a store pack first call downloadInStore, which builds its own
 * StoreActivity, downloads the pack through the detail dialog and finishes the store. The download
 * manager singleton carries the downloaded pack from the store to the editor, so setUp resets it,
 * and tearDown clears ImageContainer's images between tests.
 */
package com.bravonex.app.release.sticker;

import static com.bravonex.app.store.StoreTests.idleUntil;
import static com.bravonex.app.store.StoreTests.findGrid;

import static com.bravonex.app.release.PhotoEditorTests.openGridEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.billingclient.api.BillingTesting;
import com.bravonex.app.R;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ItemType;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.StickerItem;
import com.bravonex.app.release.StickerViewFragment;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The editor's Sticker tool: its panel lists the packs on the device (built-in and downloaded in
 * the store), a pick puts the sticker on the canvas, a paid pack not unlocked opens its detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    @Before
    public void setUp() {
        // Resets billing so no purchase from an earlier test unlocks a paid pack here.
        BillingTesting.reset();
        StickerDownloadManager.getInstance().resetInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Same fake storage as the store tests: 1,048,576 blocks total, free and available, so the
        // download has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        // Clears the images held by the ImageContainer singleton so they do not carry into the
        // next test's editor.
        ImageContainer.getInstance().setImages(null);
    }

    private static StickerViewFragment openPanel(PhotoGridActivity editor) {
        editor.findViewById(R.id.photo_grid_tool_sticker).performClick();
        // Idles the main looper so the panel's fragment is added before it is looked up by
        // StickerViewFragment.TAG.
        shadowOf(Looper.getMainLooper()).idle();
        StickerViewFragment panel = (StickerViewFragment) editor.findFragmentByTag(StickerViewFragment.TAG);
        assertNotNull("the Sticker tool opens the panel", panel);
        return panel;
    }

    /**
     * Taps the cell at position in the panel's sticker grid and runs the resulting main-thread
     * work, so the canvas or a dialog already reflects the tap when this returns.
     */
    private static void pick(StickerViewFragment panel, int position) {
        GridView grid = panel.getView().findViewById(R.id.sticker_grid);
        grid.performItemClick(grid, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads a pack the way the store does: its detail dialog's download button. */
    private static StickerInfo downloadInStore(String pkg) throws Exception {
        // A fresh store on the sticker tab, separate from the editor the test opens afterwards.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                        .putExtra(StoreActivity.EXTRA_TAB, StoreActivity.TAB_STICKER)).setup().get();
        GridView grid = findGrid(store.getWindow().getDecorView());
        // Waits until the store's grid has more than one pack before searching it by package name.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            StickerInfo info = (StickerInfo) grid.getAdapter().getItem(i);
            if (pkg.equals(info.packageName)) {
                grid.performItemClick(grid, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                StickerPreViewDialogFragment dialog = (StickerPreViewDialogFragment) store.getSupportFragmentManager()
                        .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
                View button = dialog.getView().findViewById(R.id.download_btn);
                button.performClick();
                // a limited pack: no rewarded ad is ready, so the watch-video click lets it download
                if (info.getValueType() == 2) button.performClick();
                // The pack counts as downloaded in the shared download manager, which is where the
                // editor's panel later finds it.
                idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(info));
                assertTrue(StickerDownloadManager.getInstance().isDownloaded(info));
                // Finishes the store so only the editor opened next is in front.
                store.finish();
                return info;
            }
        }
        throw new AssertionError(pkg + " not listed by the store");
    }

    @Test
    public void aBuiltInStickerPickedInThePanelGoesOnTheCanvas() throws Exception {
        PhotoGridActivity editor = openGridEditor().get();
        StickerViewFragment panel = openPanel(editor);
        // the built-in packs: arrows (24), sale (16), tag (16)
        ViewGroup packs = panel.getView().findViewById(R.id.sticker_packs);
        // Three pack tabs, and the grid shows 24 cells, which is the arrows pack, so the first
        // built-in pack is shown when the panel opens.
        assertEquals(3, packs.getChildCount());
        assertEquals(24, ((GridView) panel.getView().findViewById(R.id.sticker_grid)).getAdapter().getCount());

        pick(panel, 0);
        // One tap adds exactly one Sticker item, and that item becomes the selected one.
        assertEquals(1, editor.photoView.getItemsCount(ItemType.Sticker.INSTANCE));
        StickerItem sticker = (StickerItem) editor.photoView.getSelectedItem();
        assertNotNull("the new sticker is selected", sticker);
        assertEquals("7", sticker.stickerId);
        // The expected centre is half the screen width in pixels, e.g. 1080 wide gives 540, with
        // half a pixel of tolerance either way.
        int size = editor.getResources().getDisplayMetrics().widthPixels;
        assertEquals("centred on the canvas", size / 2f, sticker.getCenterX(), 0.5f);
    }

    @Test
    public void aPackDownloadedInTheStoreShowsInThePanel() throws Exception {
        // Only the tests that download from the store start the local server.
        LocalServer.start();
        StickerInfo cats = downloadInStore("cats");

        PhotoGridActivity editor = openGridEditor().get();
        StickerViewFragment panel = openPanel(editor);
        ViewGroup packs = panel.getView().findViewById(R.id.sticker_packs);
        // 4 tabs = 1 downloaded pack + 3 built-in ones; the downloaded pack comes first, which is
        // why child 0 is tapped next.
        assertEquals("the downloaded pack and the built-in ones", 4, packs.getChildCount());
        packs.getChildAt(0).performClick();
        assertEquals(cats.archivesContent.length,
                ((GridView) panel.getView().findViewById(R.id.sticker_grid)).getAdapter().getCount());

        // Cell 1 maps to archivesContent[1], so the new sticker's url ends with that file name and
        // its id is the pack's id.
        pick(panel, 1);
        StickerItem sticker = (StickerItem) editor.photoView.getSelectedItem();
        assertEquals(cats.id, sticker.stickerId);
        assertTrue(sticker.url.endsWith(cats.archivesContent[1]));
    }

    @Test
    public void aStickerOfAPaidPackNotUnlockedOpensThePackDetailInsteadOfTheCanvas() throws Exception {
        LocalServer.start();
        StickerInfo cats = downloadInStore("cats");
        // the same pack on the device, sold as a product this user has not bought
        cats.setValueType(1);
        StickerDownloadManager.getInstance().addSticker(cats);

        PhotoGridActivity editor = openGridEditor().get();
        StickerViewFragment panel = openPanel(editor);
        ((ViewGroup) panel.getView().findViewById(R.id.sticker_packs)).getChildAt(0).performClick();
        pick(panel, 0);

        // The tap leaves the canvas with no sticker. In the panel the detail dialog is a child
        // fragment of the panel, not of the activity as in the store, so it is looked up there.
        assertFalse(editor.photoView.hasStickerItem());
        StickerPreViewDialogFragment dialog = (StickerPreViewDialogFragment) panel.getChildFragmentManager()
                .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
        assertNotNull("the pack's detail dialog opens", dialog);
        assertNotNull(dialog.getView());
    }

    @Test
    public void aStickerOfALimitedPackItsDialogLetThroughGoesOnTheCanvas() throws Exception {
        LocalServer.start();
        StickerInfo hearts = downloadInStore("hearts");

        PhotoGridActivity editor = openGridEditor().get();
        StickerViewFragment panel = openPanel(editor);
        ((ViewGroup) panel.getView().findViewById(R.id.sticker_packs)).getChildAt(0).performClick();
        pick(panel, 0);

        // The hearts pack was let through by its dialog at download time, so the tap opens no
        // dialog and puts a sticker with the pack's id on the canvas.
        assertNull("no detail dialog reopens", panel.getChildFragmentManager()
                .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG));
        assertEquals(hearts.id, ((StickerItem) editor.photoView.getSelectedItem()).stickerId);
    }
}
