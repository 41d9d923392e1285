/*
 * Runs AudioTrackOutput on Robolectric's AudioTrack. After a configure, an updateParams call with
 * 2 channels at 48000 Hz must be reported by the getters. After play, release must leave the track
 * in the stopped state.
 */
package com.bravonex.app.release.preview.audio;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preview's audio output: its track follows a new format and is freed on release. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackOutputTest {

    @Test
    public void updateParamsWithANewFormatRebuildsTheOutput() {
        AudioTrackOutput output = new AudioTrackOutput(0L, Long.MAX_VALUE);
        output.configure(0, 1, 44100, 2, 88200, 1f, 0, false);
        output.updateParams(0, 2, 48000, 2, 192000, 1f, 0);
        assertEquals(2, output.getChannels());
        assertEquals(48000, output.getSampleRate());
        output.release();
    }

    @Test
    public void releaseStopsAndFreesTheTrack() {
        AudioTrackOutput output = new AudioTrackOutput(0L, Long.MAX_VALUE);
        output.configure(0, 2, 44100, 2, 176400, 1f, 0, false);
        output.play();
        // The playing state is checked first, so the stopped state read after release comes from
        // release itself.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, output.getPlayState());
        output.release();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, output.getPlayState());
    }
}
