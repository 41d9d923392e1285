/*
 * Base for PCM sinks. configure records the stream format and, whenever channels is positive,
 * replaces the SoundTouchStreamConverter that subclasses run samples through in writeSamples.
 * setPitch and updateParams retune that converter in place when the format is unchanged. Otherwise
 * they rerun configure, which lets subclass overrides rebuild their own output. The static
 * converterEnabled flag applies to every instance at once through getActiveConverter.
 */
package com.bravonex.app.release.preview.audio;

import android.media.AudioFormat;
import android.os.Build;

import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.soundtouch.SoundTouchStreamConverter;

public abstract class AudioOutput {
    protected static final String TAG = AudioOutput.class.getSimpleName();
    private static boolean converterEnabled = true; // When false, samples bypass the SoundTouch converter
    /**
     * Subclasses read these positions; EncodingAudioOutput subtracts startPosition from every
     * timestamp it sends.
     */
    protected long startPosition;
    protected long endPosition;
    private int trackId;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;
    private int bufferSize;
    private SoundTouchStreamConverter converter;
    /**
     * Only stored here; AudioTrackOutput mutes its track while it is set.
     */
    private boolean passThrough = false;

    public AudioOutput(long startPos, long endPos) {
        startPosition = startPos;
        endPosition = endPos;
    }

    public void configure(int trackId, int channels, int sampleRate, int bytesPerSample, int bufferSize,
                          float pitch, int option, boolean passThrough) {
        this.trackId = trackId;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.bufferSize = bufferSize;

        // With zero channels the old converter, if any, is kept and pass-through is forced on.
        if (this.channels > 0) {
            if (this.converter != null) {
                // The previous converter is released before its replacement is built.
                this.converter.release();
            }
            this.converter = new SoundTouchStreamConverter(trackId, channels, sampleRate, bytesPerSample, pitch, option);
        }
        this.passThrough = this.channels == 0 || passThrough;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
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

    public int getBufferSize() {
        return bufferSize;
    }

    /** The AudioFormat PCM encoding of the configured sample size. */
    public int getEncoding() {
        // Any size other than 1, 3 or 4 bytes, including 0 before configure, is treated as 16-bit.
        switch (bytesPerSample) {
            case 1:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 3:
                return AudioFormat.ENCODING_PCM_24BIT_PACKED;
            case 4:
                return AudioFormat.ENCODING_PCM_FLOAT;
            default:
                return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    /** Bytes of one frame: one sample of every channel. */
    public int getFrameSize() {
        // Stereo 16-bit audio gives 2 * 2 = 4 bytes. The value is 0 until configure runs.
        return channels * bytesPerSample;
    }

    public abstract int writeSamples(byte[] data, int bytesRead, long timeUs, AudioLatch latch);

    public abstract void play();
    public abstract void pause();
    public abstract void flush();
    public abstract int getPlayState();

    public SoundTouchStreamConverter getActiveConverter() {
        // Null when conversion is switched off for all instances, when configure never saw a
        // positive channel count, or after release().
        return converterEnabled ? converter : null;
    }

    public void setPitch(float pitch) {
        if (converter != null) {
            // Passes the converter's own format and option back, so updateParams always takes its
            // in-place branch and bufferSize goes unused.
            updateParams(converter.getTrackId(), converter.getChannels(), converter.getSampleRate(), converter.getBytesPerSample(),
                    bufferSize, pitch, converter.getOption());
        }
    }

    /**
     * An existing converter is reconfigured in place while channels, sample rate and sample size
     * stay the same, and bufferSize is then ignored. Otherwise the full configure() runs,
     * including any subclass override such as AudioTrackOutput's, which builds a new AudioTrack.
     * The current pass-through flag is kept.
     */
    public void updateParams(int trackId, int channels, int sampleRate, int bytesPerSample, int bufferSize,
                             float pitch, int option) {
        if (converter != null && channels == converter.getChannels() && sampleRate == converter.getSampleRate()
                && bytesPerSample == converter.getBytesPerSample()) {
            converter.setParams(trackId, channels, sampleRate, bytesPerSample, pitch, option);
        } else {
            configure(trackId, channels, sampleRate, bytesPerSample, bufferSize, pitch, option, passThrough);
        }
    }

    protected int getChannelConfig(int channels) throws IllegalArgumentException {
        // 0 channels maps to CHANNEL_INVALID instead of throwing; only counts outside 0 to 8
        // throw.
        switch (channels) {
            case 0:
                return AudioFormat.CHANNEL_INVALID;
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            case 3:
                return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4:
                return AudioFormat.CHANNEL_OUT_QUAD;
            case 5:
                return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7:
                return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8:
                // Before Android M the 8-channel layout is built from 5.1 plus the two inner front
                // channels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                } else {
                    return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_FRONT_LEFT_OF_CENTER | AudioFormat.CHANNEL_OUT_FRONT_RIGHT_OF_CENTER;
                }
            default:
                throw new IllegalArgumentException("Invalid number of audio channels!");
        }
    }

    public void release() {
        if (converter != null) {
            // Flushed before release, then nulled so later setPitch calls do nothing.
            converter.flush(converter.getTrackId());
            converter.release();
            converter = null;
        }
    }
}
