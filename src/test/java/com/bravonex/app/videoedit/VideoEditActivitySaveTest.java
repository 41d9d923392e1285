package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bravonex.app.R;
import com.bravonex.app.release.VideoGridSaveDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The editor's save button shows the 720p/1080p save dialog; saving a clip that cannot be read
 * ends in the error dialog (code 801).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivitySaveTest {

    private static final String PATH = "/sdcard/DCIM/missing.mp4";

    @Test
    public void saveShowsTheDialogAndAFailedExportTheErrorDialog() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity.start(app, PATH, 0L, 9000L, 9000L, false, false, true, null);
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
        for (int i = 0; i < 100 && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            error = ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(20);
        }
        assertNotNull("no error dialog after the failed export", error);
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.error_dialog_message, 801), shadowOf(error).getMessage().toString());
    }
}
