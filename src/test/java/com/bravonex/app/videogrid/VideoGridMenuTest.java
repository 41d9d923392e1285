/*
 * Exercises the menu PhotoGridActivity shows for a video cell of its grid. openMenuOnClip puts a
 * photo at index 0 and a 640 x 360 clip at index 1 into the shared ImageContainer, builds the
 * activity in grid mode and taps cell 1. That tap is expected to open FragmentEditVideoGrid in
 * place of the tool strip. The tests then use the sound, delete, swap and trim rows and check the
 * clip's VideoData, the container and the grid. tearDown clears the container so each test starts
 * empty.
 */
package com.bravonex.app.videogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravonex.app.R;
import com.bravonex.app.release.GridVideoView;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoData;
import com.bravonex.app.videoedit.VideoEditTrimActivity;
import com.bravonex.videolib.util.TimeFormatter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The video-grid menu: a tapped video cell opens it in the editor; its tools change that cell. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridMenuTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An editor holding a photo and a clip (cell 1); the clip's cell is tapped. */
    private static PhotoGridActivity openMenuOnClip(ImageInfo clip) {
        ImageInfo photo = new ImageInfo();
        // The caller's own ImageInfo is filled in here, so the tests can later compare against
        // that same object with assertSame.
        clip.brushMask = new VideoData();
        clip.brushMask.path = "/sdcard/clip.mp4";
        clip.brushMask.width = 640;
        clip.brushMask.height = 360;
        ImageContainer.getInstance().setImages(new ImageInfo[]{photo, clip});
        ImageContainer.getInstance().setImageCount(2);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().get();
        // Cell 1 matches index 1 of the array given to setImages, so this tap selects the clip,
        // not the photo.
        editor.gridLayout.getCellView(1).performClick();
        idle();
        return editor;
    }

    @Test
    public void muteAndDeleteChangeTheTappedClip() {
        ImageInfo clip = new ImageInfo();
        PhotoGridActivity editor = openMenuOnClip(clip);
        assertTrue(editor.findFragmentByTag(PhotoGridActivity.VIDEO_GRID_MENU_TAG) instanceof FragmentEditVideoGrid);
        assertEquals("the menu takes the tool strip's place",
                View.GONE, editor.findViewById(R.id.photo_grid_tools).getVisibility());
        GridVideoView cell = editor.getGridVideoView();
        // The selected video cell holds the very ImageInfo placed in the container, not a copy.
        assertSame(clip, cell.item);

        // Sound toggles. The first tap mutes the clip and sets its volume to 0, and the label then
        // offers turning the sound back on. The second tap clears muted again.
        editor.findViewById(R.id.sound_layout).performClick();
        assertTrue(clip.brushMask.muted);
        assertEquals(0f, clip.brushMask.volume, 0f);
        assertEquals(editor.getString(R.string.video_grid_volume_on),
                ((TextView) editor.findViewById(R.id.sound_text)).getText().toString());
        editor.findViewById(R.id.sound_layout).performClick();
        assertFalse(clip.brushMask.muted);

        // Delete asks first, and its dialog appears only after the looper is drained.
        editor.findViewById(R.id.delete_layout).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ImageInfo[] left = ImageContainer.getInstance().getImages();
        // The array shrinks from 2 to 1, leaving only the photo. The grid drops to one child, the
        // menu closes and the tool strip shows again.
        assertEquals(1, left.length);
        assertFalse("the clip left the edit", left[0] == clip);
        assertEquals(1, editor.gridLayout.view.getChildCount());
        assertNull("the menu closed", editor.getGridVideoView());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photo_grid_tools).getVisibility());
    }

    @Test
    public void swapMovesTheClipToTheNextTappedCell() {
        ImageInfo clip = new ImageInfo();
        PhotoGridActivity editor = openMenuOnClip(clip);

        // Tapping swap only sets swapMode; the move happens on the next cell tap.
        editor.findViewById(R.id.swap_layout).performClick();
        assertTrue(editor.swapMode);
        // Tapping cell 0 exchanges it with the clip. The clip ends at index 0, swapMode is
        // cleared, and the menu stays open on the moved clip.
        editor.gridLayout.getCellView(0).performClick();
        idle();

        assertSame(clip, ImageContainer.getInstance().getImages()[0]);
        assertFalse(editor.swapMode);
        assertSame("the moved clip stays selected", clip, editor.getGridVideoView().item);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_grid_edit).getVisibility());
    }

    @Test
    public void aTrimStartedFromTheCellComesBackToThatCell() throws Exception {
        ImageInfo clip = new ImageInfo();
        PhotoGridActivity editor = openMenuOnClip(clip);
        // The trim screen reads the length through MediaMetadataRetriever, so 20000 ms is
        // registered for the clip's path before trim is tapped.
        ShadowMediaMetadataRetriever.addMetadata(clip.brushMask.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");

        // Tapping trim finishes the grid editor and starts VideoEditTrimActivity. The trimmer
        // below is built from that started intent.
        editor.findViewById(R.id.trim_layout).performClick();
        assertTrue(editor.isFinishing());
        Intent trim = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditTrimActivity.class.getName(), trim.getComponent().getClassName());
        VideoEditTrimActivity trimmer = Robolectric.buildActivity(VideoEditTrimActivity.class, trim).setup().get();
        // the player reports the end of loading (the file cannot be read); the trimmer then sets its range
        for (int i = 0; i < 100; i++) {
            // Each round advances looper time by 50 ms and sleeps 20 ms of real time, so a load
            // result posted from another thread can reach the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Confirming without moving any handle keeps the trimmer's first range.
        trimmer.findViewById(R.id.confirm_button).performClick();

        // The grid editor has finished, yet the clip is still at index 1, which is where the trim
        // result is written.
        assertSame("the edit was kept for the way back", clip, ImageContainer.getInstance().getImages()[1]);
        // The first range starts at 0 and ends at TimeFormatter.getMaxDuration(), and the clip's
        // duration is set to that same end.
        assertEquals(0L, clip.brushMask.startTimeMs);
        assertEquals(TimeFormatter.getMaxDuration(), clip.brushMask.endTimeMs);
        assertEquals(TimeFormatter.getMaxDuration(), clip.brushMask.duration);
        assertTrue(trimmer.isFinishing());
        // The way back is a new start of PhotoGridActivity, taken from the trimmer's started
        // intents.
        Intent back = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(PhotoGridActivity.class.getName(), back.getComponent().getClassName());
    }
}
