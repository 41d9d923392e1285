/*
 * Builds a VideoEditor over a clip whose size and duration come from ShadowMediaMetadataRetriever,
 * and lays its TextureView out at 400x400. After each applyEditInfo, it checks where the view's
 * transform sends the frame's top-left corner. map reads the current transform and maps one point.
 * Each change is followed by idling the main looper, so that main-thread work posted by
 * applyEditInfo has run before the check.
 */
package com.bravonex.app.release.codec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.bravonex.app.release.preview.VideoEditor;
import com.bravonex.app.videoedit.VideoEditInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The editor's preview follows the edit settings a panel changed: rotation, crop, flips. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorPreviewTest {

    /**
     * getTransform(null) returns a new matrix holding the view's current transform. mapPoints
     * rewrites the array in place, so the returned array is the mapped x, y.
     */
    private static float[] map(TextureView view, float x, float y) {
        Matrix matrix = view.getTransform(null);
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void panelChangesTurnCropAndMirrorThePreview() {
        Context context = RuntimeEnvironment.getApplication();
        String path = "/sdcard/clip.mp4";
        // Metadata values are strings keyed by path; the editor reads width 640, height 360 and
        // duration 5000 ms for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        VideoEditor editor = new VideoEditor(context, path, 0, 0, null);
        TextureView view = (TextureView) editor.getSurfaceView();
        // A fixed 400x400 measure and layout give the view a known size, so every expected
        // coordinate below can be worked out by hand.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        assertEquals(5000L, editor.durationLong());

        VideoEditInfo info = new VideoEditInfo();
        editor.applyEditInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        // 640x360 fitted into 400x400: 400x225, letterboxed from y = 87.5
        float[] topLeft = map(view, 0, 0);
        assertEquals(0f, topLeft[0], 0.01f);
        assertEquals(87.5f, topLeft[1], 0.01f);

        // Turning by 90 makes the frame 360 wide by 640 tall. Fitted to a height of 400 it becomes
        // 225x400, centred from x = 87.5 to x = 312.5. The clockwise turn carries the original
        // top-left corner to x = 312.5, y = 0.
        info.rotation = 90;
        editor.applyEditInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        // turned clockwise: the frame's top-left corner is now top-right of a 225x400 picture
        topLeft = map(view, 0, 0);
        assertEquals(312.5f, topLeft[0], 0.01f);
        assertEquals(0f, topLeft[1], 0.01f);

        // With rotation back at 0, the crop is 320x360. Scaling its height from 360 to 400 gives a
        // width of 320 * 400 / 360 ≈ 355.6, centred on x = 200. Its right edge is then 200 + 177.8
        // ≈ 377.8, which is where the mirrored top-left corner lands.
        info.rotation = 0;
        info.flipHorizontal = true;
        info.cropRect = new Rect(0, 0, 320, 360);
        editor.applyEditInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        // the left half (320x360) fills the height, mirrored: its top-left corner lands top-right
        topLeft = map(view, 0, 0);
        assertEquals(200f + 320f * 400f / 360f / 2f, topLeft[0], 0.01f);
        assertEquals(0f, topLeft[1], 0.01f);
    }
}
