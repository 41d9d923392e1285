package com.bravonex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
        StickerDownloadManager.getInstance().resetInstance();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StickerList fetchStickers() throws InterruptedException {
        AtomicReference<StickerList> result = new AtomicReference<>();
        StickerDownloadManager.getInstance().requestStickerList(0, 0, 0, false, StickerData.class,
                new ResourceCallback<StickerList>() {
                    @Override
                    public void onSuccess(StickerList data) {
                        result.set(data);
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        result.set(new StickerList());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    private static StickerInfo find(StickerList list, String pkg) {
        for (StickerInfo info : list) {
            if (pkg.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }

    private static DetailPreviewDlgFragment showDetail(StoreActivity activity, StickerInfo info) {
        StickerDetailAdapter adapter = new StickerDetailAdapter(activity);
        adapter.setItems(new StickerInfo[]{info});
        DetailPreviewDlgFragment dialog = DetailPreviewDlgFragment.newInstance(info, (byte) 1, 1, adapter, null,
                new BaseDetailDialog.DownloadCallback<StickerInfo>() {
                    @Override
                    public void onDownloadFinished(StickerInfo resource, String path) {
                        StickerDownloadManager.markDownloaded(resource, path);
                    }

                    @Override
                    public void onUseResource(StickerInfo resource) {
                    }
                }, "999", false);
        FragmentUtils.showDialog(activity.getSupportFragmentManager(), dialog, DetailPreviewDlgFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void freePackIsDownloadedUnpackedAndListed() throws Exception {
        StickerList store = fetchStickers();
        StickerInfo cats = find(store, "cats");
        assertNotNull("the server's sticker list was not read", cats);
        assertFalse(StickerDownloadManager.getInstance().isDownloaded(cats));

        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        DetailPreviewDlgFragment dialog = showDetail(activity, cats);
        View root = dialog.getView();
        assertNotNull(root);
        root.findViewById(R.id.download_btn).performClick();
        idleUntil(() -> StickerDownloadManager.getInstance().isDownloaded(cats));

        File dir = new File(ResourcePathHelper.getResourceDirectory(cats));
        for (String name : cats.archivesContent) {
            assertTrue(name + " not unpacked", new File(dir, name).isFile());
        }
        assertEquals(2, StickerDownloadManager.getInstance().checkArchive(cats, false) ? 2 : 0);
        // The editor's sticker list shows the pack, also after the saved list is read again.
        StickerDownloadManager.getInstance().resetInstance();
        assertNotNull(find(StickerUtils.getStickerList(), "cats"));
    }
}
