package com.bravonex.app.videogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoData;
import com.bravonex.app.slideshow.SlideShowSaveDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A grid with a clip saves as a video: the grid picture is drawn, the clips are encoded over it, the result page opens on the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridSaveTest {

    @After
    public void tearDown() {
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(0);
    }

    @Test
    public void savingAGridWithAClipOpensTheResultPageOnTheVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File photoFile = new File(dir, "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(photoFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ImageInfo photo = new ImageInfo();
        photo.path = photoFile.getAbsolutePath();
        ImageInfo clip = new ImageInfo();
        clip.path = "/sdcard/DCIM/saved_clip.mp4";
        clip.brushMask = new VideoData();
        clip.brushMask.path = clip.path;
        clip.brushMask.width = 640;
        clip.brushMask.height = 360;
        clip.brushMask.duration = 3000;
        ImageContainer.getInstance().setImages(new ImageInfo[]{photo, clip});
        ImageContainer.getInstance().setImageCount(2);
        PhotoGridActivity editor = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra(PhotoGridActivity.EXTRA_FEATURE, "grid")).setup().get();

        editor.findViewById(R.id.photo_grid_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowSaveDialog dialog = (SlideShowSaveDialog) editor.findFragmentByTag(PhotoGridActivity.SLIDESHOW_SAVE_DIALOG_TAG);
        dialog.getView().findViewById(R.id.slideshowSaveBtn).performClick();

        // the grid picture is drawn on a worker thread and the encoder runs on an io thread
        Intent result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            result = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("the result page opens", result);
        assertEquals("com.bravonex.app.cloud.share.newshare.NewShareActivity", result.getComponent().getClassName());
        ShareInfo shared = (ShareInfo) result.getSerializableExtra("share_info");
        assertTrue(shared.getPath(), shared.getPath().endsWith(".mp4"));
        assertTrue(new File(shared.getPath()).length() > 0);
    }
}
