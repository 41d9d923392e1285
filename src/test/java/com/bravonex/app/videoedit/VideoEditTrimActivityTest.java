package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.time.Duration;

import com.bravonex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The trim screen, opened from the editor (entry "VideoEditActivity") with a preliminary range,
 * returns that range in microseconds when confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTrimActivityTest {

    private static final String PATH = "/sdcard/DCIM/trim_me.mp4";

    @Test
    public void confirmReturnsThePreliminaryRange() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditTrimActivity.class);
        intent.putExtra("image_path", PATH);
        intent.putExtra("entry", "VideoEditActivity");
        intent.putExtra("key_preliminary_video_start_time_us", 2_000_000L);
        intent.putExtra("key_preliminary_video_end_time_us", 8_000_000L);
        VideoEditTrimActivity activity = Robolectric.buildActivity(VideoEditTrimActivity.class, intent).setup().get();

        // The player reports the end of loading (here: the file cannot be read) on the main
        // looper; the trimmer then takes the preliminary range.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        activity.findViewById(R.id.confirm_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2_000_000L, result.getLongExtra("key_video_start_time_us", -1));
        assertEquals(8_000_000L, result.getLongExtra("key_video_end_time_us", -1));
    }
}
