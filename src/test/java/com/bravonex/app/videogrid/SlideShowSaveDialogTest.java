/*
 * Checks the video quality choice offered when a grid holding a clip is saved. The test puts a
 * photo and a clip into the shared ImageContainer, builds PhotoGridActivity in grid mode, and
 * stores 1080p as the saved quality before tapping save. Nothing here grants premium, so the
 * dialog is expected to reset the stored value to medium and check its radio. Picking the high row
 * then stores high and moves the check, and closing the dialog ends the saving state. tearDown
 * empties the container, which persists between tests.
 */
package com.bravonex.app.videogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.bravonex.app.R;
import com.bravonex.app.release.DeviceUtils;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoData;
import com.bravonex.app.slideshow.SlideShowSaveDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Saving a grid with a clip asks for the video quality; 1080p stays premium-only. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowSaveDialogTest {

    @After
    public void tearDown() {
        // Without this reset, the next test would start with these two images in the container.
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    @Test
    public void qualityChoiceIsStoredAndStored1080pFallsBackWithoutPremium() {
        ImageInfo clip = new ImageInfo();
        // A VideoData with a path in brushMask is what marks an ImageInfo as a clip; the plain
        // ImageInfo beside it stays a photo.
        clip.brushMask = new VideoData();
        clip.brushMask.path = "/sdcard/clip.mp4";
        ImageContainer.getInstance().setImages(new ImageInfo[]{new ImageInfo(), clip});
        ImageContainer.getInstance().setImageCount(2);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().get();
        // The stored 1080p is only there to see whether it falls back when the save dialog opens.
        DeviceUtils.setSaveVideoQuality(editor, "1080p");

        editor.findViewById(R.id.photo_grid_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowSaveDialog dialog = (SlideShowSaveDialog) editor.findFragmentByTag(
                PhotoGridActivity.SLIDESHOW_SAVE_DIALOG_TAG);
        assertTrue(editor.isSaving());
        // The stored quality is already rewritten when the dialog opens, before any row is tapped.
        assertEquals("medium", DeviceUtils.getSaveVideoQuality(editor));
        assertTrue(((RadioButton) dialog.getView().findViewById(R.id.rbMediumQuality)).isChecked());

        // Clicking the whole row, not just its radio, stores the new quality at once. The radios
        // act as one group, so medium loses its check.
        dialog.getView().findViewById(R.id.llHighQuality).performClick();
        assertEquals("high", DeviceUtils.getSaveVideoQuality(editor));
        assertTrue(((RadioButton) dialog.getView().findViewById(R.id.rbHighQuality)).isChecked());
        assertFalse(((RadioButton) dialog.getView().findViewById(R.id.rbMediumQuality)).isChecked());

        dialog.getView().findViewById(R.id.slideshowCloseBtn).performClick();
        // Closing the dialog takes a drained looper before the activity shows as no longer saving.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("closing ends the save", editor.isSaving());
    }
}
