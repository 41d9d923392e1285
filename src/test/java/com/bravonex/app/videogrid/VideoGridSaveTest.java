/*
 * Drives the grid editor end to end under Robolectric: it mounts external storage, registers a
 * fake media store, adds a photo and a clip, picks both, then presses save and the confirm button
 * of the save dialog. Drawing and encoding run off the main thread, so it polls the main looper
 * and the real clock until the editor starts a new activity. It then checks that activity, the
 * saved file, and the encoder command read back from the editor's save task. The tearDown clears
 * the shared image container so later tests start with no images.
 */
package com.bravonex.app.videogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.release.FakeMediaStore;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.PhotoEditorTests;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoGridTask;
import com.bravonex.app.slideshow.SlideShowSaveDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A grid with a clip saves as a video: the grid picture is drawn, the clips are encoded over it, the result page opens on the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridSaveTest {

    @After
    public void tearDown() {
        // ImageContainer is a singleton shared across tests, so both the images and the count are
        // reset to keep this test's picks from reaching the next test.
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    @Test
    public void savingAGridWithAClipOpensTheResultPageOnTheVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fake provider is registered under the real media store authority, so MediaStore
        // queries made by the app reach it.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        File photo = new File(PhotoEditorTests.addPhoto("photo.jpg", Color.BLUE));
        // a clip beside it in the media store, known to the retriever
        File clip = new File(photo.getParentFile(), "saved_clip.mp4");
        // The clip must exist as a non-empty file, because the check at the end requires every
        // encode input to be a file on disk.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PhotoEditorTests.addMedia(clip.getPath(), 3000);
        // The intent the picker starts next is replayed to build the editor, so the editor opens
        // with exactly what the picker sent.
        ImageSelector picker = PhotoEditorTests.pick(new Intent(), 0, 1);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.photo_grid_save).performClick();
        // Idling lets the save dialog fragment commit before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowSaveDialog dialog = (SlideShowSaveDialog) editor.findFragmentByTag(PhotoGridActivity.SLIDESHOW_SAVE_DIALOG_TAG);
        dialog.getView().findViewById(R.id.slideshowSaveBtn).performClick();

        // the grid picture is drawn on a worker thread and the encoder runs on an io thread
        Intent result = null;
        // Allows up to 200 rounds of 50 ms of looper time plus 20 ms of real sleep, which is about
        // 10 s of looper time and 4 s of wall clock, before the null check fails.
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives the worker and io threads wall-clock time, which idling the
            // looper alone does not advance.
            Thread.sleep(20);
            result = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("the result page opens", result);
        assertEquals("com.bravonex.app.cloud.share.newshare.NewShareActivity", result.getComponent().getClassName());
        ShareInfo shared = (ShareInfo) result.getSerializableExtra("share_info");
        // The path is passed as the assertion message, so a failure shows which file was saved.
        assertTrue(shared.getPath(), shared.getPath().endsWith(".mp4"));
        assertTrue(new File(shared.getPath()).length() > 0);
        // every input of the encode is a file, the clip's among them
        List<String> command = Arrays.asList(((VideoGridTask) ReflectionHelpers.getField(editor, "saveTask")).clearCacheDir().getCommand());
        // Starts at 1 so each argument can be paired with the one before it; any value that
        // follows a -i flag is treated as an input path.
        for (int i = 1; i < command.size(); i++) {
            if ("-i".equals(command.get(i - 1))) {
                assertTrue(command.toString(), command.get(i) != null && new File(command.get(i)).isFile());
            }
        }
        // The clip path must appear verbatim among the arguments, not only as some file.
        assertTrue(command.toString(), command.contains(clip.getPath()));
    }
}
