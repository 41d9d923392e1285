/*
 * Builds ExportMediaController over a stereo clip that is registered with Robolectric's
 * ShadowMediaExtractor, and checks two results. The first is the byte rate it derives from the
 * track format and hands to its audio output. The second is that pausing a controller built with
 * the first boolean set leaves its video decode worker paused. stereoClip writes the file and
 * registers its single audio track. Each test releases the controller in finally, even when an
 * assertion fails.
 */
package com.bravonex.app.release.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.bravonex.app.release.preview.audio.EncodingAudioOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The export's decode controller over a stereo audio clip. */
@RunWith(RobolectricTestRunner.class)
public class ExportMediaControllerTest {

    /**
     * The same 4096 zero bytes are both the file's content and the track's sample data. The shadow
     * extractor serves them for this path, so the controller sees a 44100 Hz, two-channel AAC
     * track lasting 2000000 µs (2 s).
     */
    private static File stereoClip() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stereo.mp4");
        byte[] samples = new byte[4096];
        Files.write(clip.toPath(), samples);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), audio, samples);
        return clip;
    }

    @Test
    public void stereoAudioGetsTheByteRateOfBothChannels() throws Exception {
        // The output covers the same 0 to 2000000 µs window as the controller's start and end
        // arguments.
        EncodingAudioOutput output = new EncodingAudioOutput(0L, 2000000L);
        ExportMediaController controller = new ExportMediaController(stereoClip(), null, null, null, null, output,
                0L, 2000000L, false, false, false, true);
        try {
            // the controller hands its byte rate to the output as the buffer size
            assertEquals("44100 Hz * 2 channels * 2 bytes", 176400, output.getBufferSize());
        } finally {
            controller.release();
        }
    }

    @Test
    public void pauseOnADisabledControllerLeavesTheWorkersPaused() throws Exception {
        ExportMediaController controller = new ExportMediaController(stereoClip(), null, null, null, null, null,
                0L, 2000000L, true, false, false, true);
        try {
            controller.pausePlayback();
            // videoDecoder is a private field declared on MediaDecodeController, the superclass.
            // getDeclaredField must therefore be called on that class and not on
            // ExportMediaController, and the field is read by reflection.
            Field field = MediaDecodeController.class.getDeclaredField("videoDecoder");
            field.setAccessible(true);
            assertTrue("a pause request started decoding", ((DecodeWorker) field.get(controller)).isPaused());
        } finally {
            controller.release();
        }
    }
}
