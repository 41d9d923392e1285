/*
 * Drives MainProcessDialogActivity with a Parcelable passed under extra_resource_info and checks
 * the result it finishes with. host builds the activity and drains the main looper, and dialogOf
 * then finds the VideoGridSaveDialog by tag and checks that it is showing. Tapping the HD save
 * view must finish the host with RESULT_OK, and tapping the close view must finish it with
 * RESULT_CANCELED. An extra of a type that shows no dialog must end the host at once as canceled.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcelable;

import com.bravonex.app.R;
import com.bravonex.app.release.VideoGridSaveDialog;
import com.bravonex.app.videoedit.activity.MainProcessDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video save dialog, shown through the main-process dialog host from a VideoEditSaveInfo:
 * save answers RESULT_OK, closing the dialog answers RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditSaveDialogTest {

    private static MainProcessDialogActivity host(Parcelable info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProcessDialogActivity.class);
        intent.putExtra("extra_resource_info", info);
        MainProcessDialogActivity activity = Robolectric.buildActivity(MainProcessDialogActivity.class, intent).setup().get();
        // Fragment transactions run on the main looper, so without this idle the dialog fragment
        // may not be added yet and dialogOf would fail.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static VideoGridSaveDialog dialogOf(MainProcessDialogActivity activity) {
        VideoGridSaveDialog dialog = (VideoGridSaveDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("VideoGridSaveDialog");
        assertNotNull("the save dialog is not shown", dialog);
        // DialogFragment.getDialog is null until the dialog has been created, so this also fails
        // if the fragment was added without its dialog.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void saveAnswersOk() {
        MainProcessDialogActivity activity = host(new VideoEditSaveInfo());
        dialogOf(activity).requireView().findViewById(R.id.video_hd_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void closeAnswersCanceled() {
        MainProcessDialogActivity activity = host(new VideoEditSaveInfo());
        dialogOf(activity).requireView().findViewById(R.id.video_hd_close).performClick();
        // Unlike save, the close path needs another drained looper before the host shows as
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void anExtraThatShowsNoDialogEndsTheHostAtOnce() {
        // A Rect is Parcelable but not a VideoEditSaveInfo, so it takes the branch that opens no
        // dialog and ends the host right away.
        MainProcessDialogActivity activity = host(new Rect(0, 0, 1, 1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
