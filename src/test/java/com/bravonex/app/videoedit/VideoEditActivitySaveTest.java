/*
 * Runs two end-to-end saves. Each starts the editor on a file in the app's files folder whose
 * media facts are fed to Robolectric's media shadows. The first run gives the retriever only a
 * duration for a three-byte file, clicks save and then the dialog's HD button, and polls for the
 * latest alert dialog. The second run also registers a video track with the extractor and a
 * duration with the player, then polls for the next started activity. Both runs sleep between
 * looper idles so that results produced on other threads can reach the main looper.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.release.PathUtils;
import com.bravonex.app.release.VideoGridSaveDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor's save button shows the 720p/1080p save dialog; saving a clip that cannot be read
 * ends in the error dialog (code 801), and a readable clip in the saved file and the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivitySaveTest {

    @Test
    public void saveShowsTheDialogAndAFailedExportTheErrorDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a broken clip: a file that no media reader can read
        File broken = new File(app.getFilesDir(), "broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        String path = broken.getPath();
        // Only the duration is registered, so the retriever reports 9000 ms while nothing else
        // knows this path; the test expects the export to fail with code 801.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        // Started from the application context, the launch is only recorded, and the activity is
        // built from the intent read back next.
        VideoEditActivity.start(app, path, 0L, 9000L, 9000L, false, false, true, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.video_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoGridSaveDialog dialog = (VideoGridSaveDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("VideoGridSaveDialog");
        assertNotNull("the save dialog is not shown", dialog);

        dialog.requireView().findViewById(R.id.video_hd_save).performClick();
        AlertDialog error = null;
        // Polls up to 100 times, 20 ms apart; getLatestAlertDialog stays null until an alert
        // dialog has been shown.
        for (int i = 0; i < 100 && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            error = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(20);
        }
        assertNotNull("no error dialog after the failed export", error);
        assertTrue(error.isShowing());
        // The expected text is the error_dialog_message format filled with 801, compared with the
        // message the dialog shows.
        assertEquals(activity.getString(R.string.error_dialog_message, 801), shadowOf(error).getMessage().toString());
        // Files in the save folder whose names start with VID_ count as leftovers. listFiles
        // returns null when the folder does not exist, and that counts as none.
        File[] left = new File(PathUtils.getSavePath(activity)).listFiles((dir, name) -> name.startsWith("VID_"));
        assertEquals("a failed save leaves no video", 0, left == null ? 0 : left.length);
    }

    @Test
    public void saveOfAReadableClipEndsWithTheFileAndTheResultPage() throws Exception {
        // a 2 s clip in the media store, readable by the retriever, the extractor and the player
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // The same 4096 bytes of value 7 are both the file on disk and the extractor's only
        // sample, so the saved file can be compared with them byte for byte.
        byte[] samples = new byte[4096];
        java.util.Arrays.fill(samples, (byte) 7);
        Files.write(clip.toPath(), samples);
        String path = clip.getPath();
        // The retriever gets 320x240. The extractor format below repeats that size, with a
        // duration of 2 000 000 µs (2 s) at 30 fps.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        // MediaInfo(2000, 0) makes the player report a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoEditActivity activity = VideoEditorTests.open(path, 2000L).get();

        activity.findViewById(R.id.video_edit_save).performClick();
        VideoEditorTests.idle();
        VideoGridSaveDialog dialog = (VideoGridSaveDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("VideoGridSaveDialog");
        dialog.requireView().findViewById(R.id.video_hd_save).performClick();
        Intent page = null;
        // Polls up to 300 times, 20 ms apart; the first started activity found must be the result
        // page.
        for (int i = 0; i < 300 && page == null; i++) {
            VideoEditorTests.idle();
            page = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no result page after the save", page);
        assertEquals(NewShareActivity.class.getName(), page.getComponent().getClassName());
        // The result page receives the saved file's path in its share_info extra, and the test
        // reads the file from there.
        File saved = new File(((ShareInfo) page.getSerializableExtra("share_info")).getPath());
        assertArrayEquals("the saved file holds the clip's range", samples, Files.readAllBytes(saved.toPath()));
    }
}
