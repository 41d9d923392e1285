package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.R;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity;
import com.bravonex.app.videoedit.filter.view.FilterPage;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;
import com.bravonex.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

/**
 * The editor's filter tool opens the filter panel with a page per downloaded filter pack, then one
 * per pack of the server's filter list; tapping a filter of a pack puts it into the edit settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditFilterPanelTest {

    private static final String PATH = "/sdcard/DCIM/filter_me.mp4";

    /** Whether a test pointed the base URL setting elsewhere, and the setting it replaced. */
    private boolean baseUrlReplaced;
    private String replacedBaseUrl;

    @After
    public void forgetDownloadedPacks() {
        // the manager outlives a test: each test starts with no pack
        FilterResourceManager.getInstance().getDownloadedList().clear();
        if (baseUrlReplaced && replacedBaseUrl == null) {
            System.clearProperty(LocalServer.BASE_URL_PROPERTY);
        } else if (baseUrlReplaced) {
            System.setProperty(LocalServer.BASE_URL_PROPERTY, replacedBaseUrl);
        }
    }

    @Test
    public void offlineFilterPanelPutsTheTappedFilterIntoTheEditSettings() throws Exception {
        // offline: the app server's address is a port nothing listens on
        replacedBaseUrl = System.getProperty(LocalServer.BASE_URL_PROPERTY);
        baseUrlReplaced = true;
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(LocalServer.BASE_URL_PROPERTY, "http://localhost:" + closedPort + "/");
        Application app = RuntimeEnvironment.getApplication();
        // A downloaded pack: its filters are read from filters.json in its folder.
        File packDir = new File(app.getFilesDir(), "filter_pack_warm");
        packDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(packDir, "filters.json"))) {
            writer.write("[{\"id\":\"301\",\"name\":\"Warm\"},{\"id\":\"302\",\"name\":\"Sunset\"}]");
        }
        FilterGroupInfo pack = new FilterGroupInfo();
        pack.id = "77";
        pack.name = "Warm";
        pack.packageName = "filter_warm";
        pack.archivesUrl = "https://example.invalid/filter_warm.zip";
        pack.archivesPath = packDir.getPath();
        FilterResourceManager.getInstance().addResource(pack);

        VideoEditActivity activity = open(PATH, 9000L).get();

        View filterTool = toolItem(activity, activity.getString(R.string.filter_text));
        assertNotNull("no filter tool on the tool bar", filterTool);
        filterTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditFilter);
        for (int i = 0; i < 20; i++) {
            // the refused list request comes back
            idle();
            Thread.sleep(25);
        }

        ViewPager pager = activity.findViewById(R.id.video_filter_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Warm", pager.getAdapter().getPageTitle(0).toString());
        FilterPage page = pageOf(pager, "filter_warm");
        assertEquals(2, page.getAdapter().getItemCount());
        View sunset = page.getChildAt(1);
        assertEquals("Sunset", ((TextView) sunset.findViewById(R.id.filter_text)).getText().toString());

        assertEquals(0, activity.getEditInfo().filterInfo.getFilterId());
        sunset.findViewById(R.id.filter_group).performClick();
        idle();
        assertEquals(302, activity.getEditInfo().filterInfo.getFilterId());
    }

    @Test
    public void aServedPackDownloadedFromThePanelShowsItsFilters() throws Exception {
        openPackDialog("/sdcard/DCIM/filter_pack.mp4", "filter_cool");
        dialog.getView().findViewById(R.id.download_btn).performClick();
        for (int i = 0; i < 200 && !host.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // a dismiss after the download keeps the result and its pack
        dialog.dismiss();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(host).getResultIntent());
        idle();

        // the pack's page lists the filters the served pack holds; one picked goes into the edit settings
        FilterPage page = pageOf(activity.findViewById(R.id.video_filter_pager), "filter_cool");
        assertNotNull("the downloaded pack has no page", page);
        assertEquals(3, page.getAdapter().getItemCount());
        View frost = page.getChildAt(1);
        assertEquals("Frost", ((TextView) frost.findViewById(R.id.filter_text)).getText().toString());
        frost.findViewById(R.id.filter_group).performClick();
        idle();
        assertEquals(312, activity.getEditInfo().filterInfo.getFilterId());
    }

    @Test
    public void aPackDialogClosedWithoutDownloadingEndsItsHostAsCancelled() throws Exception {
        openPackDialog("/sdcard/DCIM/filter_close.mp4", "filter_cool");
        dialog.getView().findViewById(R.id.close_btn).performClick();
        idle();

        // the see-through host goes with its dialog, cancelled; the editor is as it was
        assertTrue("the host stays over the editor", host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(host).getResultIntent());
        idle();
        assertEquals(0, FilterResourceManager.getInstance().getDownloadedList().size());
        assertEquals(0, activity.getEditInfo().filterInfo.getFilterId());
    }

    @Test
    public void aFailedPackDownloadOffersARetryAndACancel() throws Exception {
        // the kept store list names a pack whose archive is at a port nothing listens on
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FilterGroupInfo gone = new FilterGroupInfo();
        gone.id = "3009";
        gone.name = "Gone";
        gone.packageName = "filter_gone";
        gone.archivesUrl = "http://localhost:" + closedPort + "/materials/filter_gone.zip";
        gone.previewUrl = new String[] {"http://localhost:" + closedPort + "/materials/filter_gone_logo.png"};
        FilterResourceManager.getInstance().saveStoreList(java.util.Collections.singletonList(gone));
        openPackDialog("/sdcard/DCIM/filter_gone.mp4", "filter_gone");
        View download = dialog.getView().findViewById(R.id.download_btn);
        download.performClick();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            idle();
            Thread.sleep(25);
        }

        // the failure dialog's button names its action and closes it; the pack dialog stays to try again
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog tells of the failed download", failed);
        Button cancel = failed.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cancel download", cancel.getText().toString());
        cancel.performClick();
        idle();
        assertTrue(!failed.isShowing() && download.isClickable() && !host.isFinishing());
    }

    private VideoEditActivity activity;
    private ShadowActivity.IntentForResult started;
    private MainProcessDialogActivity host;
    private DetailPreviewDlgFragment dialog;

    /** Opens the clip's filter panel and taps the store pack's preview: its dialog shows in its host. */
    private void openPackDialog(String clipPath, String packageName) throws Exception {
        LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        activity = open(clipPath, 9000L).get();
        toolItem(activity, activity.getString(R.string.filter_text)).performClick();
        ViewPager pager = activity.findViewById(R.id.video_filter_pager);
        for (int i = 0; i < 200 && pageOf(pager, packageName) == null; i++) {
            // the store list arrives (kept or from the server): its packs get pages
            idle();
            Thread.sleep(25);
        }

        // the pack is not downloaded: its page shows its preview, which is tapped
        FilterPage preview = pageOf(pager, packageName);
        assertNotNull("the served pack has no page", preview);
        preview.getChildAt(0).findViewById(R.id.filter_group).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        host = Robolectric.buildActivity(MainProcessDialogActivity.class, started.intent).setup().get();
        dialog = (DetailPreviewDlgFragment) host.getSupportFragmentManager().findFragmentByTag(DetailPreviewDlgFragment.TAG);
        assertNotNull("the pack's download dialog is not shown", dialog);
    }

    /** The pager's page of the pack, shown and laid out, or null. */
    private static FilterPage pageOf(ViewPager pager, String packageName) {
        return (FilterPage) VideoEditorTests.pageWhere(pager, 400, page -> page instanceof FilterPage
                && packageName.equals(((FilterPage) page).getFilterGroupInfo().packageName));
    }
}
