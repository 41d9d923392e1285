package com.bravonex.app.release.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.bravonex.app.release.preview.render.RenderParams;
import com.bravonex.app.release.preview.util.VideoLayout;
import com.bravonex.app.videoedit.VideoEditInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compositor's state follows the edit: what part of the frame it draws, where, at what size. */
@RunWith(RobolectricTestRunner.class)
public class PreviewControllerTest {

    @Test
    public void cropTurnAndRatioPlaceThePictureInTheSavedCanvas() {
        VideoEditInfo info = new VideoEditInfo();
        info.cropRect = new Rect(0, 0, 320, 360); // the left half of a 640x360 clip
        info.rotation = 90;
        RenderParams params = new RenderParams();
        params.videoWidth = 640;
        params.videoHeight = 360;
        params.apply(info);

        // turned clockwise: the crop's bottom-left corner shows at the top-left (texture v is up)
        assertArrayEquals(new float[]{0.5f, 0f, 0.5f, 1f, 0f, 0f, 0f, 1f}, params.textureCoords(), 1e-4f);
        info.flipHorizontal = true;
        params.apply(info);
        assertArrayEquals(new float[]{0f, 0f, 0f, 1f, 0.5f, 0f, 0.5f, 1f}, params.textureCoords(), 1e-4f);

        // the 360x320 picture fitted into a square canvas: full width, letterboxed
        params.canvasWidth = 400;
        params.canvasHeight = 400;
        assertArrayEquals(new float[]{-1f, -0.8889f, 1f, -0.8889f, -1f, 0.8889f, 1f, 0.8889f},
                params.contentVertices(), 1e-3f);

        // saved at the square ratio of the preview, the picture's shorter side kept
        int[] layout = VideoLayout.computeLayout(info, 640, 360, info.rotation);
        assertArrayEquals(new int[]{320, 320}, RenderParams.outputSize(400, 400, layout[0], layout[1]));
        assertArrayEquals(new int[]{360, 320}, RenderParams.outputSize(0, 0, layout[0], layout[1]));
    }

    @Test
    public void mirrorOnATurnedPictureFlipsTheOtherAxisOfTheEdit() {
        VideoEditInfo info = new VideoEditInfo();
        info.rotation = 90;
        PreviewController controller = new PreviewController(RuntimeEnvironment.getApplication(), info, null);

        controller.flipHorizontal();
        assertTrue("a quarter-turned picture mirrors across the clip's vertical axis", info.flipVertical);
        assertFalse(info.flipHorizontal);

        controller.setRotation(270); // with the view's turn the picture stands upright again
        controller.flipHorizontal();
        assertTrue(info.flipHorizontal);
        controller.flipHorizontal();
        assertFalse("a second mirror undoes the first", info.flipHorizontal);
        controller.release();
    }
}
