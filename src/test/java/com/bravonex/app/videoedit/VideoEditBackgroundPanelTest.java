/*
 * Covers three editor runs around the background panel. The first opens the panel, lays out its
 * colour page by hand, and checks that tapping the third colour switches the background type from
 * blurred content to colour. The second starts the local server and fakes mounted storage with
 * room to spare. It finds the served pack's page, follows the tap into the dialog host activity,
 * downloads and uses the pack, then passes the host's result back to the editor and picks one of
 * the pack's images. The third points the server address at a closed port and waits for the
 * progress bar to hide.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;
import static com.bravonex.app.store.StoreTests.idleUntil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.R;
import com.bravonex.app.release.background.VideoBackgroundRenderer.BackgroundType;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity;
import com.bravonex.app.videoedit.backgroud.view.BgColorPage;
import com.bravonex.app.videoedit.backgroud.view.BgViewPage;
import com.bravonex.baselib.common.BgResources;
import com.bravonex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.ServerSocket;

/**
 * The editor's background tool opens the background panel on its colour page; a tapped colour
 * becomes the background of the edit settings, and the panel's check button returns to the tool bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditBackgroundPanelTest {

    private static final String PATH = "/sdcard/DCIM/bg_me.mp4";

    @Test
    public void tappedColourBecomesTheVideoBackground() {
        VideoEditActivity activity = open(PATH, 9000L).get();

        View bgTool = toolItem(activity, activity.getString(R.string.background_text));
        assertNotNull("no background tool on the tool bar", bgTool);
        bgTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditBackground);

        // Only pages the pager has already attached appear as its children. If several colour
        // pages were attached, the last one found is kept.
        ViewGroup pager = activity.findViewById(R.id.bg_viewpager);
        BgColorPage colours = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof BgColorPage) {
                colours = (BgColorPage) pager.getChildAt(i);
            }
        }
        assertNotNull("the panel does not show the colour page", colours);
        // The page is measured and laid out by hand at 1080x200 before its item views are read
        // with getChildAt.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 200);

        // Before any tap the settings hold the blurred-content type.
        assertEquals(BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId(), activity.getEditInfo().backgroundType);
        // The item at index 2 is expected to store BgResources.colors[2] in overlayIndex, so item
        // order follows that colour array.
        colours.getChildAt(2).findViewById(R.id.bg_color_view).performClick();
        idle();
        assertEquals(BackgroundType.VIDEO_BACKGROUND_TYPE_COLOR.getId(), activity.getEditInfo().backgroundType);
        assertEquals(BgResources.colors[2], activity.getEditInfo().overlayIndex);

        activity.findViewById(R.id.sec_fragment).findViewById(R.id.btn_check).performClick();
        idle();
        assertTrue(activity.findFragment("first_level") instanceof FragmentMainToolBar);
    }

    /** The page of the pack packageName, shown in the pager. */
    private static BgViewPage packPage(VideoEditActivity activity, String packageName) {
        // The instanceof test runs before the cast, so packageName is compared only on BgViewPage
        // pages.
        return (BgViewPage) VideoEditorTests.pageWhere(activity.findViewById(R.id.bg_viewpager), 200, page -> page instanceof BgViewPage
                && packageName.equals(((BgViewPage) page).getResourcesInfo().packageName));
    }

    @Test
    public void aStorePackDownloadsThroughItsDialogAndShowsItsImages() throws Exception {
        // External storage is marked mounted and registered with 1 048 576 blocks total, free and
        // available, so the download finds room.
        LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ActivityController<VideoEditActivity> editor = open(PATH, 9000L);
        VideoEditActivity activity = editor.get();
        toolItem(activity, activity.getString(R.string.background_text)).performClick();
        ViewPager pager = activity.findViewById(R.id.bg_viewpager);
        idleUntil(() -> pager.getAdapter().getCount() > 2); // the served list (background_list.json)

        // a pack of the store that is not downloaded: its page shows its previews
        BgViewPage page = packPage(activity, "bg_sky");
        assertNotNull("the store pack has no page", page);
        assertEquals(1, page.getChildCount());
        page.getChildAt(0).findViewById(R.id.bg_group).performClick();
        idle();
        // The tap starts the dialog host for a result. Robolectric records the intent and request
        // code, so the host can be built from them and its result fed back later.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainProcessDialogActivity.class.getName(), started.intent.getComponent().getClassName());

        // The editor is paused while the host is in front and resumed only after the result has
        // been delivered.
        editor.pause();
        MainProcessDialogActivity host = Robolectric.buildActivity(MainProcessDialogActivity.class, started.intent).setup().get();
        DetailPreviewDlgFragment dialog = (DetailPreviewDlgFragment) host.getSupportFragmentManager()
                .findFragmentByTag(DetailPreviewDlgFragment.TAG);
        assertNotNull("the pack's download dialog is not shown", dialog);
        dialog.getView().findViewById(R.id.download_btn).performClick();
        // Completion is judged by the resource manager's downloaded list, not by the dialog's
        // state.
        idleUntil(() -> BeijingResourceManager.getInstance().getDownloadedList().stream()
                .anyMatch(p -> "bg_sky".equals(p.packageName)));
        // Once the pack is downloaded, the same button finishes the host with RESULT_OK and puts
        // the pack in extra_resource_info.
        dialog.getView().findViewById(R.id.download_btn).performClick(); // use
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        BeiJingResourcesInfo used = shadowOf(host).getResultIntent().getParcelableExtra("extra_resource_info");
        assertEquals("bg_sky", used.packageName);

        // back in the editor the panel shows the pack's images
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(host).getResultIntent());
        // receiveResult hands the host's result intent to the editor under the recorded request.
        // Resuming afterwards lets the panel pick up the downloaded pack.
        editor.resume();
        // packPage is called anew in each round and again afterwards, so a page that is rebuilt
        // after the result is still found.
        idleUntil(() -> packPage(activity, "bg_sky").getChildCount() == 2);
        page = packPage(activity, "bg_sky");
        assertEquals(2, page.getChildCount());
        page.getChildAt(1).findViewById(R.id.bg_group).performClick();
        idle();
        // Tapping the child at index 1 is expected to set the file-image type and a note path
        // ending in sky_02.png.
        assertEquals(BackgroundType.VIDEO_BACKGROUND_TYPE_FILE_IMAGE.getId(), activity.getEditInfo().backgroundType);
        assertTrue(activity.getEditInfo().note.endsWith("sky_02.png"));
    }

    @Test
    public void offlineTheBackgroundPanelHidesItsProgressBarWhenTheListRequestFails() throws Exception {
        // offline: the app server's address is a port nothing listens on
        String replaced = System.getProperty(LocalServer.BASE_URL_PROPERTY);
        int closedPort;
        // Binding to port 0 lets the system choose a free port. Closing the socket at the end of
        // the try leaves that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(LocalServer.BASE_URL_PROPERTY, "http://localhost:" + closedPort + "/");
        try {
            VideoEditActivity activity = open(PATH, 9000L).get();
            toolItem(activity, activity.getString(R.string.background_text)).performClick();
            idle();
            View progress = activity.findViewById(R.id.bg_progress);
            // The assertion below reports the failure if the bar does not hide within idleUntil's
            // round limit.
            idleUntil(() -> progress.getVisibility() == View.GONE); // the refused list request comes back

            assertEquals("the progress bar still spins after the failed load", View.GONE, progress.getVisibility());
        } finally {
            // The property is cleared when there was no prior value, because System.setProperty
            // rejects a null value.
            if (replaced == null) {
                System.clearProperty(LocalServer.BASE_URL_PROPERTY);
            } else {
                System.setProperty(LocalServer.BASE_URL_PROPERTY, replaced);
            }
        }
    }
}
