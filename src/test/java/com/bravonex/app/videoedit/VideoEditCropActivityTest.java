/*
 * Registers a 10 s clip with the media player shadow and makes every created player report
 * 1920x1080. It then builds the crop activity with the clip path as extra_path and reads the Rect
 * it returns in result_crop. One test picks the square ratio through the proportion panel's item
 * click. The other confirms with the default ratio, then cancels a second instance. Static shadow
 * state is reset after each test so the create listener does not carry over.
 */
package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.bravonex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The crop screen returns the chosen frame in video pixels. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditCropActivityTest {

    private static final String PATH = "/sdcard/DCIM/clip.mp4";

    @Before
    public void registerVideo() {
        // A 1920x1080 clip of 10 s that the media player prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The shadow's videoWidth and videoHeight fields are set by reflection each time a player
        // is created, so the activity sees a 1920x1080 video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1920);
            ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        });
    }

    @After
    public void reset() {
        ShadowMediaPlayer.resetStaticState();
    }

    private VideoEditCropActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditCropActivity.class);
        intent.putExtra("extra_path", PATH);
        VideoEditCropActivity activity = Robolectric.buildActivity(VideoEditCropActivity.class, intent).setup().get();
        // Idling lets posted work run, including the player's preparation, which the zero delay
        // makes immediate.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void squareRatioReturnsTheCentredSquareInVideoPixels() {
        VideoEditCropActivity activity = open();
        FragmentVideoEditProportion panel = (FragmentVideoEditProportion) activity.getSupportFragmentManager()
                .findFragmentByTag("FragmentVideoEditProportion");
        panel.onItemClick(1); // 1:1

        activity.findViewById(R.id.btn_check).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Rect crop = shadow.getResultIntent().getParcelableExtra("result_crop");
        // For a 1920x1080 frame the centred square is 1080 wide and spans the full height. It
        // starts at (1920 - 1080) / 2 = 420 and ends at 420 + 1080 = 1500.
        assertEquals(new Rect(420, 0, 1500, 1080), crop);
    }

    @Test
    public void freeRatioKeepsTheWholeFrameAndCancelReturnsNothing() {
        VideoEditCropActivity activity = open();
        // With no ratio chosen, the result is the whole 1920x1080 frame.
        activity.findViewById(R.id.btn_check).performClick();
        Rect crop = shadowOf(activity).getResultIntent().getParcelableExtra("result_crop");
        assertEquals(new Rect(0, 0, 1920, 1080), crop);

        // A second instance is opened because the first one has already finished.
        VideoEditCropActivity other = open();
        other.findViewById(R.id.btn_cancel).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
