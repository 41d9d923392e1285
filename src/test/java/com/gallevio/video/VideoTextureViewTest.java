/*
 * Attaches a VideoTextureView to an activity, opens two videos under different tag ids, and checks
 * that removing the view from its parent puts every created player in the Released state. The
 * players are read from the view's private players map by reflection and copied into a list first,
 * so the check still reaches them even if the map is emptied on detach.
 */
package com.gallevio.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The video view keeps one player per tag id and frees them all when it leaves the window. */
@RunWith(RobolectricTestRunner.class)
public class VideoTextureViewTest {

    @Test
    @SuppressWarnings("unchecked")
    public void detachingTheViewReleasesEveryPlayer() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for each data source; this gives every
        // source a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTextureView view = new VideoTextureView(activity, Robolectric.buildAttributeSet().build());
        // Setting the view as content attaches it to a window, which the detach step below relies
        // on.
        activity.setContentView(view);
        view.setTagId(1L);
        view.setVideoPath("file:///sdcard/one.mp4");
        // Each tag id gets its own player, so two ids give two map entries.
        view.setTagId(2L);
        view.setVideoPath("file:///sdcard/two.mp4");
        Field field = VideoTextureView.class.getDeclaredField("players");
        field.setAccessible(true);
        List<VideoPlayer> players = new ArrayList<>(((Map<String, VideoPlayer>) field.get(view)).values());
        assertEquals(2, players.size());

        ((ViewGroup) view.getParent()).removeView(view);

        // Every player must be released, not just the one for the current tag id.
        for (VideoPlayer player : players) {
            assertEquals(VideoPlayer.PlayerState.Released, player.getPlayState());
        }
    }
}
