// Stand-in for the app's native media reader (an FFmpeg-based .so, which no registry here serves): only the members the app calls.
// It reads through Android's MediaExtractor and MediaCodec instead, with the native reader's result codes:
// >= 0 data read, -11 try again, -12 out of memory, -22 invalid, -541478725 end of stream.
package com.bravonex.amf;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one video track and one audio track with MediaExtractor and MediaCodec. Call order:
 * open, then prepareVideo or configureAudio, then read, seek and flush, then release.
 */
public class MediaReader {
    public static final int ERR_AGAIN = -11;
    public static final int ERR_NOMEM = -12;
    public static final int ERR_INVALID = -22;
    public static final int ERR_EOF = -541478725;
    private static final long TIMEOUT_US = 10000;

    private MediaExtractor videoExtractor;
    private MediaCodec videoCodec;
    private MediaFormat videoFormat;
    private int width;
    private int height;
    private int colorFormat = -2;
    private long videoPosition;
    private boolean videoInputDone;

    private MediaExtractor audioExtractor;
    private MediaCodec audioCodec;
    private int audioBufferSize = 4096;
    private long audioPosition;
    private boolean audioInputDone;
    private boolean audioOutputDone;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private long pcmStartUs;
    private int bytesPerSecond = 1;

    // ---- video ----

    public void openVideo(String path) throws IOException {
        videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(path);
        int track = selectTrack(videoExtractor, "video/");
        if (track < 0) {
            throw new IOException("no video track in " + path);
        }
        videoFormat = videoExtractor.getTrackFormat(track);
        width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
    }

    public void prepareVideo() throws IOException {
        if (videoFormat == null) {
            return;
        }
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        videoCodec = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        videoCodec.configure(videoFormat, null, null, 0);
        videoCodec.start();
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    /** Decodes the next frame into planes (Y, U, V, planar 4:2:0). */
    public int readVideo(ByteBuffer[] planes) {
        if (videoCodec == null) {
            return ERR_INVALID;
        }
        feed(videoCodec, videoExtractor, videoInputDone, true);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Each call hands out at most one frame. A 10 ms wait with no output returns ERR_AGAIN, so
        // callers must loop. The frame flagged end of stream returns ERR_EOF even when it carries
        // data.
        int index = videoCodec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index < 0) {
            return ERR_AGAIN;
        }
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (info.size > 0) {
            videoPosition = info.presentationTimeUs;
            Image image = videoCodec.getOutputImage(index);
            if (image != null && planes != null) {
                copyPlanes(image, planes);
                image.close();
            }
        }
        videoCodec.releaseOutputBuffer(index, false);
        return eos ? ERR_EOF : 0;
    }

    private static void copyPlanes(Image image, ByteBuffer[] out) {
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < Math.min(3, planes.length) && p < out.length; p++) {
            ByteBuffer src = planes[p].getBuffer();
            int pixelStride = planes[p].getPixelStride();
            int rowStride = planes[p].getRowStride();
            // Chroma planes are half size rounded up: a 101x75 frame gives 51x38. Bytes past the
            // source limit are written as 0, and copying stops when dst is full.
            int w = p == 0 ? image.getWidth() : (image.getWidth() + 1) / 2;
            int h = p == 0 ? image.getHeight() : (image.getHeight() + 1) / 2;
            ByteBuffer dst = out[p];
            dst.clear();
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w && dst.hasRemaining(); col++) {
                    int at = row * rowStride + col * pixelStride;
                    dst.put(at < src.limit() ? src.get(at) : 0);
                }
            }
            dst.rewind();
        }
    }

    public void seekVideo(long timeUs) {
        if (videoExtractor != null) {
            videoExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            videoInputDone = false;
        }
    }

    public void flushVideo() {
        if (videoCodec != null) {
            try {
                videoCodec.flush();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public long getVideoPosition() {
        return videoPosition;
    }

    public void releaseVideo() {
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            videoCodec.release();
            videoCodec = null;
        }
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
    }

    // ---- audio ----

    public void openAudio(String path) throws IOException {
        audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(path);
        if (selectTrack(audioExtractor, "audio/") < 0) {
            throw new IOException("no audio track in " + path);
        }
    }

    /** Decoded PCM comes in reads of bufferSize bytes. */
    public void configureAudio(int sampleRate, int channels, int encoding, int frameSize, int bufferSize) throws IOException {
        if (audioExtractor == null) {
            return;
        }
        MediaFormat format = audioExtractor.getTrackFormat(audioExtractor.getSampleTrackIndex() >= 0
                ? audioExtractor.getSampleTrackIndex() : selectTrack(audioExtractor, "audio/"));
        audioCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        audioCodec.configure(format, null, null, 0);
        audioCodec.start();
        audioBufferSize = bufferSize > 0 ? bufferSize : 4096;
        // encoding is unused, and the decoder keeps the track's own rate and channels. The other
        // arguments only set bytesPerSecond: 44100 Hz, 2 channels and frameSize 4 give 176400.
        bytesPerSecond = Math.max(1, sampleRate * Math.max(1, channels) * Math.max(1, frameSize / Math.max(1, channels)));
    }

    public int getAudioBufferSize() {
        return audioBufferSize;
    }

    /** Fills out with getAudioBufferSize() bytes of PCM (silence after the end). */
    public int readAudio(ByteBuffer out) {
        if (audioCodec == null) {
            return ERR_INVALID;
        }
        while (pcm.size() < audioBufferSize && !audioOutputDone) {
            feed(audioCodec, audioExtractor, audioInputDone, false);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = audioCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                if (pcm.size() == 0) {
                    return ERR_AGAIN;
                }
                continue;
            }
            if (pcm.size() == 0) {
                pcmStartUs = info.presentationTimeUs;
            }
            ByteBuffer data = audioCodec.getOutputBuffer(index);
            if (data != null && info.size > 0) {
                byte[] chunk = new byte[info.size];
                data.position(info.offset);
                data.get(chunk);
                pcm.write(chunk, 0, chunk.length);
            }
            audioCodec.releaseOutputBuffer(index, false);
            audioOutputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        byte[] pending = pcm.toByteArray();
        int n = Math.min(audioBufferSize, pending.length);
        out.clear();
        out.put(pending, 0, n);
        while (out.position() < Math.min(out.capacity(), audioBufferSize)) {
            out.put((byte) 0);
        }
        out.rewind();
        pcm.reset();
        pcm.write(pending, n, pending.length - n);
        audioPosition = pcmStartUs;
        // The position advances by the bytes handed out: 4096 bytes at 176400 bytes/s adds 23219
        // µs.
        pcmStartUs += n * 1000000L / bytesPerSecond;
        return audioOutputDone && pcm.size() == 0 ? ERR_EOF : n;
    }

    public long getAudioPosition() {
        return audioPosition;
    }

    public void seekAudio(long timeUs) {
        if (audioExtractor != null) {
            audioExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            audioInputDone = false;
            audioOutputDone = false;
            pcm.reset();
        }
    }

    public void flushAudio() {
        pcm.reset();
        if (audioCodec != null) {
            try {
                audioCodec.flush();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void releaseAudio() {
        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            audioCodec.release();
            audioCodec = null;
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
    }

    // ---- shared ----

    private static int selectTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private void feed(MediaCodec codec, MediaExtractor extractor, boolean inputDone, boolean video) {
        if (inputDone || extractor == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        // A negative size means the track is exhausted, so end of stream is queued and the field
        // (not the inputDone copy) is set.
        int size = buffer != null ? extractor.readSampleData(buffer, 0) : -1;
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            if (video) {
                videoInputDone = true;
            } else {
                audioInputDone = true;
            }
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }
}
