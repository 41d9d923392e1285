/*
 * Checks that report classes and app listeners queue rows with the expected fields in
 * InfocReporter's pending queue. setUp resets StatsContext and sets mode 0. It fills
 * ImageContainer with photo, clip, photo, which gives the photo count of 2 and video count of 1
 * that several rows must carry. rowOf captures only the rows one action adds and fails if a table
 * has none or more than one. The later tests also check that rows are withheld without consent,
 * either in a GDPR region chosen by SIM country or when the settings toggle is off.
 */
package com.bravonex.app.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.base.infoc.InfocReporter;
import com.bravonex.app.PhotoGridMainDataCollector;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.cloud.share.newshare.ShareLightBoxActivity;
import com.bravonex.app.common.AppSettings;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.PhotoGridApplication;
import com.bravonex.app.infoc.editor.EditClickReport;
import com.bravonex.app.infoc.gridplus.EditClickEvent;
import com.bravonex.app.infoc.report.BiznyEditReport;
import com.bravonex.app.infoc.report.InfocAReporter;
import com.bravonex.app.infoc.report.PickPhotoReport;
import com.bravonex.app.infoc.report.SavePopupReport;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.VideoData;
import com.bravonex.baselib.analytics.event.StatsContext;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.infoc.core.InfocConfig;
import com.bravonex.infoc.core.InfocServerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The usage reports the screens send: each builds its row from the app's state and hands it to
 * the event API, and the row must reach the report queue (com.base.infoc.InfocReporter) with its
 * fields.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportsTest {

    /**
     * Set anew before each test from Robolectric's application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Source and function are shared statics. Resetting them keeps one test's page context out
        // of another's rows.
        StatsContext.resetDefaults();
        AppState.currentMode = 0;
        // The order photo, clip, photo must yield photo_nb 2 and video_nb 1 wherever a report
        // counts the edit.
        ImageContainer.getInstance().setImages(new ImageInfo[]{photo(), clip(), photo()});
        ImageContainer.getInstance().setWatermarkMode(false);
        ImageContainer.getInstance().setBatchProcessingMode(false);
    }

    @After
    public void tearDown() {
        StatsContext.resetDefaults();
        // Emptying the container keeps its three cells from reaching tests outside this class.
        ImageContainer.getInstance().setImages(null);
    }

    private static ImageInfo photo() {
        return new ImageInfo();
    }

    private static ImageInfo clip() {
        ImageInfo info = new ImageInfo();
        // A cell counts as a video clip when its brushMask holds VideoData.
        info.brushMask = new VideoData();
        return info;
    }

    /** Runs the action and returns the one row it queued under the table. */
    private static ContentValues rowOf(String table, Runnable action) {
        // Only rows added after this count belong to the action.
        int before = InfocReporter.getPendingRows().size();
        action.run();
        List<InfocReporter.Row> rows = InfocReporter.getPendingRows();
        ContentValues found = null;
        // Math.min keeps the start inside the list if the queue got shorter during the action, so
        // subList does not throw.
        for (InfocReporter.Row row : rows.subList(Math.min(before, rows.size()), rows.size())) {
            if (row.table.equals(table)) {
                // A second row of the same table fails the test, so a report sent twice is caught.
                assertNull("more than one " + table + " row", found);
                found = row.values;
            }
        }
        // The message names the table when the action queued nothing under it.
        assertNotNull("no " + table + " row reached the queue", found);
        return found;
    }

    @Test
    public void resultPageLightboxReportsFormatPortalAndCountsOfTheEdit() {
        // These two values are expected to come back as portal 1 and keyfeature 2 in the row.
        StatsContext.setSource(StatsContext.PageSource.MAIN.getValue());
        StatsContext.setFunction(StatsContext.PageFunction.GRID.getValue());
        // Share type 10 is the value the format check below expects as a video.
        Intent open = new Intent(app, ShareLightBoxActivity.class)
                .putExtra("share_info", new ShareInfo("/sdcard/out.mp4", 10));

        // The row is queued while the activity is being set up, so setup() is run as the action.
        ContentValues row = rowOf("bizny_resultpage",
                () -> Robolectric.buildActivity(ShareLightBoxActivity.class, open).setup());

        assertEquals("1", row.getAsString("portal"));
        assertEquals("2", row.getAsString("keyfeature"));
        assertEquals("1", row.getAsString("format"));     // type 10: video
        assertEquals("40", row.getAsString("act"));       // lightbox opened
        // The counts come from ImageContainer, not from the ShareInfo passed in the intent.
        assertEquals("1", row.getAsString("video_nb"));
        assertEquals("2", row.getAsString("photo_nb"));
        // The common fields are merged into every row.
        assertEquals("0", row.getAsString("premium"));
        assertTrue(row.containsKey("uptime"));
    }

    @Test
    public void savePopupReportsTheChosenQualityAndFormat() {
        // commit() writes synchronously, so the report reads the new values at once.
        app.getSharedPreferences("photo_save_options", Context.MODE_PRIVATE).edit()
                .putInt("save_resolution", 2).putString("save_format", "png").commit();
        // ReportSource.current() reads the stored resolution when the report is built.
        ContentValues row = rowOf("bizny_savepopup", () -> new SavePopupReport(
                SavePopupReport.Portal.MAIN, SavePopupReport.SaveAct.CLICK_SAVE_BUTTON,
                SavePopupReport.SavePath.MODIFIED, SavePopupReport.ReportSource.current(),
                SavePopupReport.SlideshowQuality.NONE).reportAsync());
        assertEquals("2", row.getAsString("keyfeature"));
        assertEquals("2", row.getAsString("act"));
        assertEquals("7", row.getAsString("quality"));   // 2048, max resolution
        assertEquals("2", row.getAsString("format"));    // PNG
        assertEquals("1", row.getAsString("savepath"));

        // Modes 2 and 3 always save at the lowest quality, whatever the setting.
        AppState.currentMode = 2;
        assertEquals(SavePopupReport.Quality.Q480P, SavePopupReport.ReportSource.current());
        // With the options cleared and mode 0, the default is Q1660P. Clearing also leaves no
        // saved options for later tests.
        app.getSharedPreferences("photo_save_options", Context.MODE_PRIVATE).edit().clear().commit();
        AppState.currentMode = 0;
        assertEquals(SavePopupReport.Quality.Q1660P, SavePopupReport.ReportSource.current());
    }

    @Test
    public void editPageReportCountsTheEditOnlyForEditingActs() {
        // Watermark mode is on here, and the row's keyfeature of 1 depends on it.
        ImageContainer.getInstance().setWatermarkMode(true);
        ContentValues save = rowOf("bizny_edit", () -> new BiznyEditReport(
                BiznyEditReport.Companion.getPageId(SavePopupReport.Portal.SHARE_VIA),
                BiznyEditReport.Companion.getSessionId(), BiznyEditReport.Act.SAVE, 3).reportAsync());
        assertEquals("2", save.getAsString("portal"));
        assertEquals("1", save.getAsString("keyfeature"));   // watermark mode wins
        assertEquals("2", save.getAsString("photo_nb"));
        assertEquals("1", save.getAsString("video_nb"));

        // A DISPLAY act reports counts of 0 even though the container still holds two photos and a
        // clip.
        ContentValues display = rowOf("bizny_edit", () -> new BiznyEditReport(
                BiznyEditReport.Portal.OTHER, BiznyEditReport.KeyFeature.GRID,
                BiznyEditReport.Act.DISPLAY, 0).reportAsync());
        assertEquals("0", display.getAsString("photo_nb"));
        assertEquals("0", display.getAsString("video_nb"));
    }

    @Test
    public void pickPhotoReportsThePickedPhotosAndVideos() {
        StatsContext.setSource(StatsContext.PageSource.SHARE_VIA.getValue());
        // Three clips and one photo, which must come out as pickphoto 1 and pickvideo 3.
        List<ImageInfo> picked = Arrays.asList(clip(), photo(), clip(), clip());
        ContentValues row = rowOf("bizny_pickphoto", () -> new PickPhotoReport(
                PickPhotoReport.Act.CLOSE_BIG_IMAGE_PREVIEW, PickPhotoReport.Companion.countPhotos(picked),
                PickPhotoReport.Companion.countVideos(picked), 0, 0, 0, 0, 0, 2).reportAsync());
        assertEquals("2", row.getAsString("portal"));
        assertEquals("39", row.getAsString("act"));
        assertEquals("1", row.getAsString("pickphoto"));
        assertEquals("3", row.getAsString("pickvideo"));
        assertEquals("2", row.getAsString("zoom_all"));
    }

    @Test
    public void editClickReachesTheQueueOnlyThroughTheBiznyCopy() {
        StatsContext.setFunction(StatsContext.PageFunction.EDIT.getValue());
        // Three report entry points run here, yet exactly one row of this table is allowed.
        ContentValues row = rowOf("bizny_editclick", () -> {
            EditClickEvent.reportEditResult(824);
            InfocAReporter.report(824);
            EditClickReport.reportEditSave(824);
        });
        assertEquals("3", row.getAsString("keyfeature"));
        // The menu field carries the id passed to the calls unchanged.
        assertEquals("824", row.getAsString("menu"));
        assertEquals("2", row.getAsString("act"));
        assertEquals("2", row.getAsString("photo_nb"));
        assertEquals("1", row.getAsString("video_nb"));
        // The grid and video copies are switched off in the event API: nothing else was queued.
        for (InfocReporter.Row r : InfocReporter.getPendingRows()) {
            assertTrue(!r.table.equals("grid_editclick_android") && !r.table.equals("vido_editclick"));
        }

        // The album edit carries photo_nb 0 with video_nb 1, unlike the 2 and 1 of the container.
        ContentValues album = rowOf("bizny_editclick", () -> InfocAReporter.reportEditFromAlbum(203));
        assertEquals("0", album.getAsString("photo_nb"));
        assertEquals("1", album.getAsString("video_nb"));
    }

    @Test
    public void applicationSetsUpTheReporterAndReportsComingBackToTheForeground() {
        // The application has already installed these config and controller objects by the time
        // the test runs.
        assertTrue(InfocConfig.getInstance() instanceof PGInfocConfig);
        // The product id of 16 must also appear in the foreground row below.
        assertEquals(16, InfocConfig.getInstance().getProductId());
        assertTrue(InfocServerController.getInstance() instanceof PGInfocServerController);

        PhotoGridApplication.AppLifeCycleListener listener = new PhotoGridApplication.AppLifeCycleListener();
        // The listener first goes to the background, so the next foreground call counts as a
        // return.
        listener.onMoveToBackground();
        ContentValues row = rowOf("grid_foreground", listener::onMoveToForeground);
        assertEquals("12", row.getAsString("source"));
        assertEquals("16", row.getAsString("product"));

        // With "do not disturb" the return to the foreground is not reported.
        AppSettings.setDoNotDisturb(true);
        // With do-not-disturb on, a full background-to-foreground cycle must leave the queue size
        // unchanged.
        int before = InfocReporter.getPendingRows().size();
        listener.onMoveToBackground();
        listener.onMoveToForeground();
        assertEquals(before, InfocReporter.getPendingRows().size());
        // This is switched off again so later reports in this test are not withheld.
        AppSettings.setDoNotDisturb(false);

        // Ad events go through the app-side front of the same queue.
        ContentValues ad = rowOf("grid_ad_event", () -> new PhotoGridApplication.AdLogListener()
                .onReport("grid_ad_event", "pos=3&act=click"));
        assertEquals("3", ad.getAsString("pos"));
        assertEquals("click", ad.getAsString("act"));
    }

    @Test
    public void reporterKeepsNoRowWithoutConsent() {
        // In a GDPR region consent waits for the accepted terms; until then the config says off.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        PhotoGridApplication.AppLifeCycleListener listener = new PhotoGridApplication.AppLifeCycleListener();
        listener.onMoveToBackground();
        List<InfocReporter.Row> before = InfocReporter.getPendingRows();
        listener.onMoveToForeground();
        // The queue is compared as a whole, so it must be unchanged, not merely the same length.
        assertEquals(before, InfocReporter.getPendingRows());

        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        listener.onMoveToBackground();
        // Once the country is "us", the same cycle queues its row again, and rowOf fails if it
        // does not.
        rowOf("grid_foreground", listener::onMoveToForeground);
    }

    @Test
    public void mainDataIsReportedUnderTheInstallKeyOnlyWithConsent() {
        ContentValues row = rowOf("grid_main_data",
                () -> PhotoGridMainDataCollector.getInstance().reportMainData(true));
        // The key must equal the client id from InfocUtils and must not be empty.
        assertEquals(InfocUtils.getClientId(app), row.getAsString("key"));
        assertTrue(row.getAsString("key").length() > 0);
        // device_from may be any one of 1, 2 or 3.
        assertTrue(Arrays.asList("1", "2", "3").contains(row.getAsString("device_from")));

        // Consent switched off in the settings: nothing is queued.
        AppPreferences.getInstance().setGdprSettingsTogglerState(1);
        try {
            int before = InfocReporter.getPendingRows().size();
            PhotoGridMainDataCollector.getInstance().reportMainData(true);
            assertEquals(before, InfocReporter.getPendingRows().size());
        } finally {
            // Setting 0 in finally restores consent even if an assertion fails, so later tests
            // still get their rows.
            AppPreferences.getInstance().setGdprSettingsTogglerState(0);
        }
    }
}
