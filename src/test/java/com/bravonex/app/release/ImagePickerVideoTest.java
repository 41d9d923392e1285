/*
 * Tests the video path through the picker. setUp registers FakeMediaStore and empties it; tearDown
 * resets ImageContainer. Tests add clips with addMedia, open a picker with pick, then follow the
 * intents that the picker, the trim screen and the editor start. They cover the edit tool sending
 * a clip to trim and then to VideoEditActivity, back from trim reopening the picker, and a clip
 * picked for a grid becoming a video cell with its menu.
 */
package com.bravonex.app.release;

import static com.bravonex.app.release.PhotoEditorTests.addMedia;
import static com.bravonex.app.release.PhotoEditorTests.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.bravonex.app.R;
import com.bravonex.app.videoedit.VideoEditActivity;
import com.bravonex.app.videoedit.VideoEditTrimActivity;
import com.bravonex.app.videogrid.FragmentEditVideoGrid;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Videos picked in the picker: a single one for the "edit" tool opens the trim screen, in a grid one is a video cell. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerVideoTest {

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        FakeMediaStore.IMAGES.clear();
    }

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    /** The trim screen the intent opens, after its player has ended loading (the file cannot be read). */
    private static VideoEditTrimActivity openTrim(Intent trim) throws Exception {
        // Idles the looper 100 times for 50 ms each, with a 20 ms sleep between, so the player
        // finishes its failing load before the caller clicks.
        VideoEditTrimActivity trimmer = Robolectric.buildActivity(VideoEditTrimActivity.class, trim).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return trimmer;
    }

    private static void assertTrimOf(String path, Intent trim) {
        // Checks the target screen and the same path and entry extras the back test builds by
        // hand.
        assertEquals(VideoEditTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(path, trim.getStringExtra("image_path"));
        assertEquals("ImageSelector", trim.getStringExtra("entry"));
    }

    @Test
    public void aVideoPickedForTheEditToolIsTrimmedAndOpensTheVideoEditor() throws Exception {
        String clip = addMedia("/sdcard/DCIM/edit_me.mp4", 20000);
        // The "edit" feature extra selects the edit tool; on setup the editor opens the picker for
        // a result.
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "edit")).setup().get();
        Intent pickIntent = shadowOf(editor).getNextStartedActivityForResult().intent;

        // Index 0 is the only clip in the store.
        ImageSelector picker = pick(pickIntent, 0);
        assertTrue(picker.isFinishing());
        Intent trim = shadowOf(picker).getNextStartedActivity();
        assertTrimOf(clip, trim);
        // The picker's result code is fed back to the editor with no data, as if the picker had
        // returned.
        shadowOf(editor).receiveResult(pickIntent, shadowOf(picker).getResultCode(), null);
        assertTrue("the photo editor leaves the video to the video editor", editor.isFinishing());

        VideoEditTrimActivity trimmer = openTrim(trim);
        // Confirming hands the clip on under "extra_video_path" rather than "image_path".
        trimmer.findViewById(R.id.confirm_button).performClick();
        Intent edit = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip, edit.getStringExtra("extra_video_path"));
    }

    @Test
    public void backFromTheTrimScreenReopensThePickerInVideoEditMode() throws Exception {
        String clip = addMedia("/sdcard/DCIM/back_me.mp4", 20000);
        Intent trim = new Intent(RuntimeEnvironment.getApplication(), VideoEditTrimActivity.class)
                .putExtra("image_path", clip).putExtra("entry", "ImageSelector");
        VideoEditTrimActivity trimmer = openTrim(trim);
        // Back is sent straight to onKeyDown with a key-down event.
        trimmer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(ImageSelector.class.getName(), back.getComponent().getClassName());

        // In the reopened picker, picking the clip again goes straight back to trim.
        ImageSelector picker = pick(back, 0);
        assertTrimOf(clip, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void aPickedVideoIsAVideoCellWithItsMenu() {
        String clip = addMedia("/sdcard/DCIM/grid_clip.mp4", 8000);
        // An empty intent sets no feature, so the pick goes to the grid editor.
        ImageSelector picker = pick(new Intent(), 0);
        ImageInfo picked = ImageContainer.getInstance().getImages()[0];
        // The clip's path, duration and size are kept on brushMask: 8000 ms at 640 × 360.
        assertEquals(clip, picked.brushMask.path);
        assertEquals(8000L, picked.brushMask.duration);
        assertEquals(640, picked.brushMask.width);
        assertEquals(360, picked.brushMask.height);

        // The editor opens on the intent the picker started after the pick.
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // Tapping the cell and idling opens the video grid menu fragment by its tag.
        editor.gridLayout.getCellView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.findFragmentByTag(PhotoGridActivity.VIDEO_GRID_MENU_TAG) instanceof FragmentEditVideoGrid);
        assertEquals(picked, editor.getGridVideoView().item);
    }
}
