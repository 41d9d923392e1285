/*
 * Plays PCM through a streaming AudioTrack, first running it through the SoundTouch converter when
 * one is active. Each configure call builds a new track before the base class rebuilds the
 * converter. Pass-through keeps the track playing, but at minimum volume.
 */
package com.bravonex.app.release.preview.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.soundtouch.SoundTouchStreamConverter;

public class AudioTrackOutput extends AudioOutput {
    private static final String playbackTag = "[" + TAG + "_Playback]";
    private AudioTrack audioTrack;
    private byte[] convertBuffer;

    public AudioTrackOutput(long startPos, long endPos) {
        super(startPos, endPos);
    }

    @Override
    public void configure(int trackId, int channels, int sampleRate, int bytesPerSample,
                          int bufferSize, float pitch, int option, boolean passThrough) {
        // Buffer sizing and the track itself always use 16-bit PCM, whatever bytesPerSample is.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, getChannelConfig(channels), AudioFormat.ENCODING_PCM_16BIT);
        int desiredSize;
        // getMinBufferSize returns a negative error code for unsupported parameters; bufferSize is
        // used in that case.
        if (minBufferSize > 0) {
            desiredSize = minBufferSize * 2 * channels;
        } else {
            desiredSize = bufferSize;
        }
        int sz = channels * bytesPerSample;
        // Capped at bufferSize and rounded up to whole frames
        int trackBufferSize = (int) Math.ceil((desiredSize > bufferSize ? bufferSize : desiredSize) / (double) sz) * sz;
        // The new track is assigned before the old one is released, so if construction throws, the
        // field still holds the old track.
        final AudioTrack previousTrack = audioTrack;
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                getChannelConfig(channels),
                AudioFormat.ENCODING_PCM_16BIT,
                trackBufferSize,
                AudioTrack.MODE_STREAM);
        if (previousTrack != null) {
            previousTrack.release();
        }

        audioTrack.setVolume(passThrough ? AudioTrack.getMinVolume(): AudioTrack.getMaxVolume());
        super.configure(trackId, channels, sampleRate, bytesPerSample, bufferSize, pitch, option, passThrough);
    }

    @Override
    public void setPassThrough(boolean passThrough) {
        super.setPassThrough(passThrough);

        if (audioTrack != null) {
            audioTrack.setVolume(passThrough ? AudioTrack.getMinVolume() : AudioTrack.getMaxVolume());
        }
    }

    @Override
    public void play() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    @Override
    public void pause() {
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public void flush() {
        if (audioTrack != null) {
            audioTrack.flush();
        }

        // Pending converter output is dropped too, so samples queued before the flush are not
        // written afterwards.
        final SoundTouchStreamConverter converter = getActiveConverter();
        if (converter != null) {
            converter.flush(converter.getTrackId());
        }
    }

    @Override
    public int getPlayState() {
        return audioTrack != null ? audioTrack.getPlayState() : AudioTrack.PLAYSTATE_STOPPED;
    }

    @Override
    public void release() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        super.release();
    }

    @Override
    public int writeSamples(byte[] bytes, int dataLength, long timestampUs, final AudioLatch latch) {
        final SoundTouchStreamConverter converter = getActiveConverter();
        int bytesWritten = 0;
        if (audioTrack != null) {
            if (converter != null) {
                // convertBuffer is sized to dataLength and reused while that length stays the
                // same.
                if (convertBuffer == null || convertBuffer.length != dataLength) {
                    convertBuffer = new byte[dataLength];
                }
                System.arraycopy(bytes, 0, convertBuffer, 0, dataLength);

                // Each receiveBytes call fills at most convertBuffer.length bytes. The loop drains
                // the converter until it returns zero or less.
                converter.putBytes(convertBuffer);
                int receivedBuffer = converter.receiveBytes(convertBuffer);
                while (receivedBuffer > 0) {
                    bytesWritten += audioTrack.write(convertBuffer, 0, receivedBuffer);
                    receivedBuffer = converter.receiveBytes(convertBuffer);
                }
            } else {
                bytesWritten += audioTrack.write(bytes, 0, dataLength);
            }
        }

        // The latch is signalled only when some bytes reached the track.
        if (latch != null && bytesWritten > 0) {
            latch.signal();
        }

        return bytesWritten;
    }
}
