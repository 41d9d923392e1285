/*
 * Runs the free-pack path end to end. setUp starts the local server, resets the download manager
 * and mounts storage with room. The test then opens the store's sticker tab, finds the cats pack
 * in the grid, presses download in its detail dialog, and waits for the manager to report the pack
 * downloaded. It then checks that each archive entry is a file in the pack's resource directory
 * and that the manager's archive check passes. Last, it checks that a freshly reset manager still
 * lists the pack in the editor's sticker list.
 */
package com.bravonex.app.store;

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

import com.bravonex.app.R;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.resources.sticker.StickerData;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.resources.sticker.StickerList;
import com.bravonex.app.resources.sticker.StickerUtils;
import com.bravonex.app.store.ui.BaseDetailDialog;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.app.store.ui.adapter.StickerDetailAdapter;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.resources.ResourceCallback;
import com.bravonex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Material detail and download: the sticker list comes from the local server, the detail dialog
 * downloads and unpacks a pack where the sticker lists look, and the editor's list then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Clears state left by other tests, so cats starts out undownloaded and the assertion
        // before the click holds.
        StickerDownloadManager.getInstance().resetInstance();
        // The shared storage is mounted and has room for materials.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 is 1,048,576 for each of the total, free and available block counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * Linear scan by package name. Returns null when no pack matches, which the caller asserts
     * against.
     */
    private static StickerInfo find(StickerList list, String pkg) {
        for (StickerInfo info : list) {
            if (pkg.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void freePackIsDownloadedUnpackedAndListed() throws Exception {
        // The editor opens the store on its sticker tab, which lists the server's packs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra(StoreActivity.EXTRA_TAB, StoreActivity.TAB_STICKER)
                .putExtra(StoreActivity.EXTRA_RESULT_MODE, true);
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        GridView grid = findGrid(activity.getWindow().getDecorView());
        assertNotNull(grid);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int position = -1;
        // The loop has no break, so if cats were listed twice the last position would win. The
        // value -1 remains when cats is absent.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("cats".equals(((StickerInfo) grid.getAdapter().getItem(i)).packageName)) {
                position = i;
            }
        }
        assertTrue("the server's sticker list was not shown", position >= 0);
        StickerInfo cats = (StickerInfo) grid.getAdapter().getItem(position);
        // Checked before the click, so the later true result comes from this download and not from
        // earlier state.
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(cats));

        grid.performItemClick(grid, position, position);
        // Runs the work the click posted, so the detail dialog has been added before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // A sticker pack opens its own detail dialog.
        BaseDetailDialog<?> dialog = (BaseDetailDialog<?>) activity.getSupportFragmentManager()
                .findFragmentByTag(StoreActivity.STICKER_DETAIL_TAG);
        assertNotNull(dialog);
        View root = dialog.getView();
        assertNotNull(root);
        root.findViewById(R.id.download_btn).performClick();
        // Polls until the manager reports the pack. The assertion on the next line then fails with
        // a message if the wait ran out.
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(cats));
        assertTrue("the pack was not downloaded", StickerDownloadManager.getInstance().isDownloaded(cats));

        File dir = new File(ResourcePathHelper.getResourceDirectory(cats));
        // Every name in archivesContent must exist as a regular file. A pack that was downloaded
        // but not unpacked fails here.
        for (String name : cats.archivesContent) {
            assertTrue(name + " not unpacked", new File(dir, name).isFile());
        }
        assertTrue(StickerDownloadManager.getInstance().checkArchive(cats, false));
        // The editor's sticker list shows the pack, also after the saved list is read again.
        StickerDownloadManager.getInstance().resetInstance();
        assertNotNull(find(StickerUtils.getStickerList(), "cats"));
    }
}
