/*
 * Runs VideoGridTask's two-stage save end to end. First, doSave renders the grid's image layer and
 * reports the layer's path through a ProgressHandler message. Then encodeVideo combines the clip
 * cells and that layer into an .mp4. The ImageContainer singleton and the constructor both receive
 * the cells, and the handler's callback records messages and progress percentages into the test's
 * lists. The test polls the main looper between the stages while results arrive. The encode has to
 * come after doSave, because its input path is taken from doSave's message.
 */
package com.bravonex.app.release.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import com.bravonex.app.release.GridConfig;
import com.bravonex.app.release.GridLayout;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.ProgressHandler;
import com.bravonex.app.release.VideoData;
import com.bravonex.app.release.VideoGridTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video grid save: the image layer is rendered, then the clips and the layer are encoded (FFmpeg stand-in). */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTaskTest {

    /**
     * Holds copies of the delivered messages. Message.obtain(msg) copies each one, because a
     * message handed to a callback may be recycled once the callback returns.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Percentages from onSaveProgress, in arrival order; only the last one is checked.
     */
    private final List<Integer> progress = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheImageLayerThenEncodesTheClipsIntoAnMp4() throws Exception {
        // The activity is built but never set up. It only serves as a Context, a cache directory
        // for the files, and a host for the layout.
        PhotoGridActivity activity = Robolectric.buildActivity(PhotoGridActivity.class).get();
        File photo = new File(activity.getCacheDir(), "cell.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        // The clip file is eight bytes on disk; the checks below only look at where its path sits
        // in the command.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        ImageInfo photoCell = new ImageInfo();
        photoCell.path = photo.getPath();
        ImageInfo videoCell = new ImageInfo();
        videoCell.path = clip.getPath();
        // The video cell's brushMask carries the clip path and a duration of 3000, which is the 3
        // s that the progress formula below divides by.
        videoCell.brushMask = new VideoData();
        videoCell.brushMask.path = clip.getPath();
        videoCell.brushMask.duration = 3000;
        ImageInfo[] images = {photoCell, videoCell};
        // The same cells also go into the ImageContainer singleton. The music path is cleared so
        // that no value left by an earlier test carries over.
        ImageContainer.getInstance().setImages(images);
        ImageContainer.getInstance().setVideoMusicPath(null);

        GridLayout layout = new GridLayout(activity, images, GridLayout.MODE_GRID, 400);
        ProgressHandler handler = new ProgressHandler(new ProgressHandler.Callback() {
            @Override
            public void onSaveMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }

            @Override
            public void onSaveProgress(int percent, int step) {
                progress.add(percent);
            }

            @Override
            public void onSaveDialog(int id) {
            }
        });
        VideoGridTask task = new VideoGridTask(activity, images, handler, null, layout, new GridConfig(), false);
        task.setImageSize(400);

        // The layer's path arrives later. The loop idles the main looper for up to 300 rounds of
        // 10 ms, until a message with what 28 delivers the path as its obj.
        task.doSave();
        String imageLayer = null;
        for (int i = 0; i < 300 && imageLayer == null; i++) {
            idle();
            for (Message m : messages) {
                if (m.what == 28) imageLayer = (String) m.obj;
            }
            Thread.sleep(10);
        }
        assertNotNull("a grid with a clip hands its image layer to the host (28)", imageLayer);
        assertTrue(new File(imageLayer).isFile());

        // encodeVideo is given the path from message 28. getSavedPath stays null until the encode
        // finishes, so it is polled for up to 500 rounds of 10 ms.
        task.encodeVideo(imageLayer);
        for (int i = 0; i < 500 && task.getSavedPath() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // One more idle delivers any progress message that is still queued, so the last recorded
        // percentage is the final one.
        idle();
        String saved = task.getSavedPath();
        assertNotNull("the encode finished", saved);
        assertTrue(saved.endsWith(".mp4"));
        assertArrayEquals("the stand-in writes its main input (the image layer) as the result",
                Files.readAllBytes(new File(imageLayer).toPath()), Files.readAllBytes(new File(saved).toPath()));
        // getCommand on the object returned by clearCacheDir gives the argument array. An indexOf
        // of -1 fails the first half of the check, so both paths must be present, with the clip
        // placed before the layer.
        List<String> command = Arrays.asList(task.clearCacheDir().getCommand());
        assertTrue("clips come before the image layer",
                command.indexOf(clip.getPath()) >= 0 && command.indexOf(clip.getPath()) < command.indexOf(imageLayer));
        // progress from the "time=" lines: 3 s clip, 10 + 90 * t / 3
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }
}
