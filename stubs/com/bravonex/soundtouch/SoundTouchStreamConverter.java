// Stand-in for the app's SoundTouch JNI wrapper (native SoundTouch, which no registry here serves): only the members the app calls.
// It changes the playback rate by linear resampling of 16-bit PCM (tempo and pitch change together), which keeps
// the audio in step with the video at any speed; it does not keep the pitch as SoundTouch does.
package com.bravonex.soundtouch;

import java.io.ByteArrayOutputStream;

public class SoundTouchStreamConverter {
    private int trackId;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;
    private float pitch;
    private int option;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /** Position in input frames carried over between putBytes calls. */
    private double position;
    private short[] lastFrame;

    public SoundTouchStreamConverter(int trackId, int channels, int sampleRate, int bytesPerSample, float pitch, int option) {
        setParams(trackId, channels, sampleRate, bytesPerSample, pitch, option);
    }

    public int getTrackId() {
        return trackId;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public int getOption() {
        return option;
    }

    public float getPitch() {
        return pitch;
    }

    public synchronized void setParams(int trackId, int channels, int sampleRate, int bytesPerSample, float pitch, int option) {
        this.trackId = trackId;
        this.channels = Math.max(1, channels);
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.pitch = pitch > 0f ? pitch : 1f;
        this.option = option;
    }

    /** Takes PCM in; the converted samples wait for receiveBytes. */
    public synchronized void putBytes(byte[] data) {
        if (data == null) {
            return;
        }
        if (bytesPerSample != 2 || pitch == 1f) {
            output.write(data, 0, data.length);
            return;
        }
        int frames = data.length / (2 * channels);
        if (frames == 0) {
            return;
        }
        while (position < frames) {
            int i = (int) position;
            double frac = position - i;
            for (int ch = 0; ch < channels; ch++) {
                int a = i == 0 && lastFrame != null && frac < 0 ? lastFrame[ch] : sample(data, i, ch);
                int b = i + 1 < frames ? sample(data, i + 1, ch) : a;
                int value = (int) Math.round(a + (b - a) * frac);
                output.write(value & 0xff);
                output.write((value >> 8) & 0xff);
            }
            position += pitch;
        }
        position -= frames;
        lastFrame = new short[channels];
        for (int ch = 0; ch < channels; ch++) {
            lastFrame[ch] = (short) sample(data, frames - 1, ch);
        }
    }

    private int sample(byte[] data, int frame, int channel) {
        int offset = (frame * channels + channel) * 2;
        return (short) ((data[offset] & 0xff) | (data[offset + 1] << 8));
    }

    /** Moves up to out.length converted bytes into out; returns the count (0 when none wait). */
    public synchronized int receiveBytes(byte[] out) {
        byte[] pending = output.toByteArray();
        int n = Math.min(out.length, pending.length);
        System.arraycopy(pending, 0, out, 0, n);
        output.reset();
        output.write(pending, n, pending.length - n);
        return n;
    }

    /** Drops what waits for the track. */
    public synchronized void flush(int trackId) {
        output.reset();
        position = 0;
        lastFrame = null;
    }

    public synchronized void release() {
        flush(trackId);
    }
}
