// Stand-in for the GPUImage fork's TextureMovieEncoder, which the served gpuimage 2.1.0 lacks: an MP4 encoder on Android's MediaCodec and MediaMuxer.
// Video frames are drawn by the caller into getInputSurface() (H.264); PCM comes through audioDataAvailable (AAC).
package jp.co.cyberagent.android.gpuimage.gles.encoder2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TextureMovieEncoder {

    /** What to record: file, sizes, the sharing EGL context, length, frame rate, bit rate per pixel and frame, audio. */
    public static class EncoderConfig {
        public final File outputFile;
        public final int width;
        public final int height;
        public final int viewWidth;
        public final int viewHeight;
        public final EGLContext eglContext;
        public final long maxDurationUs;
        public final Object extra;
        public final int frameRate;
        public final float bitsPerPixelFrame;
        public final int iFrameInterval;
        public final AudioConfig audioConfig;

        public EncoderConfig(File outputFile, int width, int height, int viewWidth, int viewHeight, EGLContext eglContext,
                             long maxDurationUs, Object extra, int frameRate, float bitsPerPixelFrame, int iFrameInterval,
                             AudioConfig audioConfig) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.eglContext = eglContext;
            this.maxDurationUs = maxDurationUs;
            this.extra = extra;
            this.frameRate = frameRate;
            this.bitsPerPixelFrame = bitsPerPixelFrame;
            this.iFrameInterval = iFrameInterval;
            this.audioConfig = audioConfig;
        }

        /** The PCM that audioDataAvailable receives. */
        public static class AudioConfig {
            public final int channels;
            public final int sampleRate;
            public final int bytesPerSecond;
            public final int pcmEncoding;
            public final int bytesPerSample;

            public AudioConfig(int channels, int sampleRate, int bytesPerSecond, int pcmEncoding, int bytesPerSample) {
                this.channels = channels;
                this.sampleRate = sampleRate;
                this.bytesPerSecond = bytesPerSecond;
                this.pcmEncoding = pcmEncoding;
                this.bytesPerSample = bytesPerSample;
            }
        }
    }

    private static final long TIMEOUT_US = 10000;

    private EncoderConfig config;
    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private Surface inputSurface;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /** Prepares the encoders and the muxer; draw frames into getInputSurface() afterwards. */
    public synchronized void startRecording(EncoderConfig config) throws IOException {
        this.config = config;
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        video.setInteger(MediaFormat.KEY_BIT_RATE,
                Math.max(500000, (int) (config.bitsPerPixelFrame * config.width * config.height * config.frameRate)));
        video.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = videoCodec.createInputSurface();
        videoCodec.start();
        if (config.audioConfig != null) {
            MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    config.audioConfig.sampleRate, config.audioConfig.channels);
            audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audio.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
        }
        muxer = new MediaMuxer(config.outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /** A frame was drawn into the input surface: moves the encoded output to the file. */
    public synchronized void frameAvailable() {
        drain(videoCodec, false);
    }

    /** PCM at its presentation time; encoded to AAC and written. */
    public synchronized void audioDataAvailable(long timeUs, byte[] pcm) {
        if (audioCodec == null || pcm == null) {
            return;
        }
        int offset = 0;
        while (offset < pcm.length) {
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(audioCodec, false);
                continue;
            }
            ByteBuffer buffer = audioCodec.getInputBuffer(index);
            int n = Math.min(buffer.remaining(), pcm.length - offset);
            buffer.put(pcm, offset, n);
            long pts = timeUs + (config.audioConfig.bytesPerSecond > 0
                    ? offset * 1000000L / config.audioConfig.bytesPerSecond : 0);
            audioCodec.queueInputBuffer(index, 0, n, pts, 0);
            offset += n;
            drain(audioCodec, false);
        }
    }

    /** Ends both streams and closes the file. */
    public synchronized void stopRecording() {
        if (videoCodec != null) {
            videoCodec.signalEndOfInputStream();
            drain(videoCodec, true);
            videoCodec.stop();
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                audioCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(audioCodec, true);
            audioCodec.stop();
            audioCodec.release();
            audioCodec = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void drain(MediaCodec codec, boolean endOfStream) {
        if (codec == null) {
            return;
        }
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // at the end, waits at most about a second for the encoder's last buffers
                if (!endOfStream || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = muxer.addTrack(codec.getOutputFormat());
                if (codec == videoCodec) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                boolean ready = videoTrack >= 0 && (audioCodec == null || audioTrack >= 0);
                if (ready && !muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && info.size > 0 && !config && muxerStarted) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(codec == videoCodec ? videoTrack : audioTrack, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
