package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import com.bravonex.app.R;
import com.bravonex.app.videoedit.view.VideoEditRangeSlider;
import com.bravonex.videolib.util.TimeFormatter;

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

    /** The trim screen from the editor on a 20 s clip, after its player has ended loading. */
    private static VideoEditTrimActivity open(Intent intent) throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(PATH, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        intent.putExtra("image_path", PATH);
        intent.putExtra("entry", "VideoEditActivity");
        VideoEditTrimActivity activity = Robolectric.buildActivity(VideoEditTrimActivity.class, intent).setup().get();

        // The player reports the end of loading (here: the file cannot be read) on the main
        // looper; the trimmer then takes its first range.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void confirmReturnsThePreliminaryRange() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditTrimActivity.class);
        intent.putExtra("key_preliminary_video_start_time_us", 2_000_000L);
        intent.putExtra("key_preliminary_video_end_time_us", 8_000_000L);
        VideoEditTrimActivity activity = open(intent);
        activity.findViewById(R.id.confirm_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2_000_000L, result.getLongExtra("key_video_start_time_us", -1));
        assertEquals(8_000_000L, result.getLongExtra("key_video_end_time_us", -1));
    }

    @Test
    public void theDraggedEndHandleIsTheConfirmedEnd() throws Exception {
        VideoEditTrimActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VideoEditTrimActivity.class));
        VideoEditRangeSlider slider = activity.findViewById(R.id.trim_slider);
        // the first range is 0..15 s (the longest trim); the end handle goes halfway to the start: 7.5 s
        float from = slider.getOffsetHigh();
        float to = (slider.getOffsetLow() + slider.getOffsetHigh()) / 2f;
        long now = SystemClock.uptimeMillis();
        for (Object[] step : new Object[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], (float) step[1], 10f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
            // the slider reports its range when it draws (a frame follows its invalidate)
            slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.confirm_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0L, result.getLongExtra("key_video_start_time_us", -1));
        long endUs = result.getLongExtra("key_video_end_time_us", -1);
        assertEquals(7_500_000L, endUs, 100_000L);
        assertEquals(TimeFormatter.format(endUs / 1000, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND),
                ((TextView) activity.findViewById(R.id.endtime)).getText().toString());
    }
}
