/*
 * Feeds PCM to a TextureMovieEncoder for export instead of playing it, so play, pause and flush do
 * nothing. The first writeSamples call seeds a TimestampCalculator, and converter output is then
 * stamped from byte counts rather than from the caller's timestamps. configure must run before the
 * first write, since it creates the calculator. Nothing is sent until setMovieEncoder supplies an
 * encoder.
 */
package com.bravonex.app.release.preview.audio;

import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.soundtouch.SoundTouchStreamConverter;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;

public class EncodingAudioOutput extends AudioOutput {
    private static final String recordingTag = "[" + TAG + "_Record]";
    private List<Byte> pendingBytes = new LinkedList<>();
    private TextureMovieEncoder movieEncoder;
    private TimestampCalculator timestamps;
    private byte[] convertBuffer;
    /**
     * Only the first call's timestampUs becomes the base. Later caller timestamps matter only when
     * no converter is active.
     */
    private boolean timestampInitialized = false;

    public EncodingAudioOutput(long startPos, long endPos) {
        super(startPos, endPos);
    }

    public void setMovieEncoder(TextureMovieEncoder encoder) {
        movieEncoder = encoder;
    }

    @Override
    public void configure(int trackId, int channels, int sampleRate, int bytesPerSample, int bufferSize, float pitch, int option, boolean passThrough) {
        super.configure(trackId, channels, sampleRate, bytesPerSample, bufferSize, pitch, option, passThrough);
        timestamps = new TimestampCalculator(channels, sampleRate, bytesPerSample);
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void flush() {
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public int writeSamples(byte[] bytes, int dataLength, long timestampUs, final AudioLatch latch) {
        if (!timestampInitialized) {
            timestamps.setLastTimestamp(timestampUs);
            timestampInitialized = true;
        }

        // Empty input returns 0 before touching the converter, but only after seeding the
        // timestamp.
        if (dataLength == 0) {
            return 0;
        }

        pendingBytes.clear();
        final SoundTouchStreamConverter converter = getActiveConverter();
        if (movieEncoder != null) {
            if (converter != null) {
                if (convertBuffer == null || convertBuffer.length != dataLength) {
                    convertBuffer = new byte[dataLength];
                }

                System.arraycopy(bytes, 0, convertBuffer, 0, dataLength);
                converter.putBytes(convertBuffer);

                int receivedBuffer = converter.receiveBytes(convertBuffer);
                int sentBuffer = 0;
                boolean written = false;
                while (receivedBuffer > 0) {
                    byte[] data = new byte[receivedBuffer];
                    System.arraycopy(convertBuffer, 0, data, 0, receivedBuffer);

                    long timestamp = timestamps != null ? timestamps.nextTimestamp(receivedBuffer) : timestampUs;

                    sentBuffer += receivedBuffer;
                    // The latch is signalled once per call, on the first chunk the converter
                    // yields.
                    if (latch != null && !written) {
                        latch.signal();
                        written = true;
                    }

                    // Stamps are rebased to the export start: with startPosition 2000000 µs, a
                    // chunk stamped 2500000 µs goes out at 500000.
                    movieEncoder.audioDataAvailable(timestamp - startPosition, data);
                    receivedBuffer = converter.receiveBytes(convertBuffer);
                }
                // Returns the converter's output size, which can differ from dataLength.
                return sentBuffer;
            }

            // Without a converter the samples go to the encoder as they came.
            movieEncoder.audioDataAvailable(timestampUs - startPosition, java.util.Arrays.copyOf(bytes, dataLength));
        }
        // The path without a converter returns 0 and does not signal the latch.
        return 0;
    }

    static class TimestampCalculator {
        private final float usPerByte;
        private long lastTimestamp;

        public TimestampCalculator(int channels, int sampleRate, int bytesPerSample) {
            // Stereo 44.1 kHz 16-bit audio is 2 * 44100 * 2 = 176400 bytes per second, about 5.669
            // µs per byte.
            usPerByte = 1000000f / (channels * sampleRate * bytesPerSample);
        }

        public void setLastTimestamp(long timestampUs) {
            lastTimestamp = timestampUs;
        }

        public long nextTimestamp(int size) {
            long r = lastTimestamp;
            // A 4096-byte chunk advances the stamp by (long) 23219.95 = 23219 µs; the returned
            // value is the chunk's start.
            lastTimestamp = r + (long) (size * usPerByte);
            // Keep timestamps strictly increasing
            if (r == lastTimestamp) {
                // A zero-size chunk would otherwise repeat the stamp, so the stamp moves on by 1
                // µs.
                lastTimestamp = r + 1;
            }
            return r;
        }
    }
}
