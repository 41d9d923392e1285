package com.bravonex.app.release.preview;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.release.codec.ExportMediaController;
import com.bravonex.app.release.codec.FrameTimer;
import com.bravonex.app.release.codec.MediaDecodeController;
import com.bravonex.app.release.preview.audio.AudioTrackOutput;
import com.bravonex.app.release.preview.audio.EncodingAudioOutput;
import com.bravonex.app.release.preview.render.ExportRenderer;
import com.bravonex.baselib.config.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;

/**
 * The video editor's engine: plays the trimmed range of one clip into its TextureView (decode
 * workers of {@link MediaDecodeController}, audio through an AudioTrack), seeks, changes speed
 * and sound, and saves the range to an MP4. Times given to and reported by this class are in
 * milliseconds from the start of the range. Listener calls come on worker threads.
 */
public class VideoEditor {
    private static final String TAG = VideoEditor.class.getSimpleName();

    public interface VideoEditorListener {
        void onPrepared();

        void onRelease();

        void onSaveFailed(int code);

        void onPlay();

        void onPause();

        void onSizeChanged(int width, int height);

        void onPositionChanged(long position, long length);

        void onPlaybackCompleted();

        void onSeekCompleted(long position, boolean isAtEnd);

        void onSaveStarted();

        void onSaveProgress(long encodeAudio, long encodeVideo, long muxVideo, long totalDuration);

        void onSaveFinished(String filePath);
    }

    public interface VideoEditorItemListener {
        void onItemLoaded();
    }

    /**
     * A frame clock that follows the playback speed: frame times are scaled by 1/speed from the
     * first frame after each reset, so at speed 2 a second of video is shown in half a second.
     */
    public static class SpeedAdjustFilter extends FrameTimer {
        private float speed = 1f;
        private long anchorUs = -1;

        @Override
        public boolean waitForFrame(long frameTimeUs) {
            if (anchorUs < 0) {
                anchorUs = frameTimeUs;
            }
            return super.waitForFrame(anchorUs + (long) ((frameTimeUs - anchorUs) / getSpeed()));
        }

        @Override
        public void setSpeed(float speed) {
            this.speed = speed > 0f ? speed : 1f;
            anchorUs = -1;
            super.setSpeed(speed);
        }

        @Override
        public float getSpeed() {
            // also read while FrameTimer is constructed, before this field is set
            return speed > 0f ? speed : 1f;
        }

        @Override
        public void reset() {
            anchorUs = -1;
            super.reset();
        }

        @Override
        public void seek(long timeUs, boolean isToKeyframe) {
            anchorUs = -1;
            super.seek(timeUs, isToKeyframe);
        }

        @Override
        public void flush() {
            anchorUs = -1;
            super.flush();
        }
    }

    /** Save failure codes for onSaveFailed. */
    public static final int SAVE_ERROR_NOT_READY = 1;
    public static final int SAVE_ERROR_IO = 2;

    private final String path;
    private final long rangeStartUs;
    private long rangeEndUs;
    private final VideoEditorListener listener;
    private final TextureView surfaceView;
    private final SpeedAdjustFilter videoClock = new SpeedAdjustFilter();
    private final SpeedAdjustFilter audioClock = new SpeedAdjustFilter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExportMediaController controller;
    private volatile boolean playing;
    private volatile long positionUs;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private boolean hasAudio;
    private boolean soundToggled;
    private volatile boolean saving;
    private final Context context;
    /** The GL compositor of a running save. */
    private volatile PreviewController exportPreview;

    public VideoEditor(Context context, String path, long startMs, long endMs, VideoEditorListener listener) {
        this.context = context;
        this.path = path;
        this.rangeStartUs = Math.max(0L, startMs) * 1000L;
        this.rangeEndUs = endMs > startMs ? endMs * 1000L : Long.MAX_VALUE;
        this.listener = listener;
        this.surfaceView = new TextureView(context);
        readMetadata();
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                applyPreviewTransform();
                prepare(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                applyPreviewTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                releaseController();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    private void readMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            long durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            if (durationUs > 0) {
                rangeEndUs = Math.min(rangeEndUs, durationUs);
            }
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            Logger.d(TAG + " cannot read " + path + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds the decoders on the surface (paused on the range's first frame) and reports ready. */
    void prepare(final Surface surface) {
        new Thread(() -> {
            synchronized (VideoEditor.this) {
                releaseController();
                controller = new ExportMediaController(new File(path), surface, playbackListener, videoClock,
                        audioClock, new AudioTrackOutput(rangeStartUs, rangeEndUs), rangeStartUs, rangeEndUs,
                        soundToggled, true, true, false);
                hasAudio = controller.hasAudio();
            }
            boolean ortho = videoRotation % 180 != 0;
            listener.onSizeChanged(ortho ? videoHeight : videoWidth, ortho ? videoWidth : videoHeight);
            listener.onPrepared();
        }, TAG + "_Prepare").start();
    }

    /** The worker events, named crosswise by MediaDecodeController (see its initVideoDecoder). */
    private final MediaDecodeController.PlaybackListener playbackListener = new MediaDecodeController.PlaybackListener() {
        @Override
        public void onStart() {
            // the video worker's thread ended
        }

        @Override
        public void onStop() {
            // the video worker reached the end of the range and parked
            playing = false;
            listener.onPlaybackCompleted();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onPosition(long seekPositionUs) {
            // a seek landed
            positionUs = seekPositionUs;
            listener.onSeekCompleted(position(), seekPositionUs >= rangeEndUs);
        }

        @Override
        public void onAudioStart() {
        }

        @Override
        public void onSeek(long currentPlayTimeUs) {
            // a frame was decoded
            positionUs = currentPlayTimeUs;
            listener.onPositionChanged(position(), durationLong());
        }

        @Override
        public boolean isFinished() {
            // frames are timed (and may be dropped) only while playing; paused seeks show each one
            return playing;
        }
    };

    public View getSurfaceView() {
        return surfaceView;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void play() {
        if (controller == null || playing || saving) {
            return;
        }
        playing = true;
        controller.resumeDecoders();
        listener.onPlay();
    }

    public synchronized void pause() {
        if (controller == null || !playing) {
            return;
        }
        playing = false;
        controller.pausePlayback();
        listener.onPause();
    }

    /** Moves to positionMs of the range; with play, playback goes on from there. */
    public synchronized void seekTo(long positionMs, boolean play) {
        if (controller == null) {
            return;
        }
        controller.seekTo(Math.max(0L, positionMs) * 1000L);
        if (play) {
            play();
        }
    }

    /** The length of the range in ms. */
    public long durationLong() {
        return rangeEndUs == Long.MAX_VALUE ? 0L : (rangeEndUs - rangeStartUs) / 1000L;
    }

    /** The shown position in ms from the start of the range. */
    public long position() {
        return Math.max(0L, positionUs - rangeStartUs) / 1000L;
    }

    /** Plays faster or slower (and the sound with it). */
    public synchronized void setSpeed(float speed) {
        if (controller != null) {
            controller.setSpeed(speed);
        }
    }

    /** True when the user muted the clip's sound. */
    public boolean isSoundToggled() {
        return soundToggled;
    }

    /** True when the clip has no sound to toggle. */
    public boolean isSoundDisabled() {
        return !hasAudio;
    }

    public synchronized void setSoundToggled(boolean muted) {
        soundToggled = muted;
        if (controller != null) {
            controller.setVideoOnly(muted);
        }
    }

    private com.bravonex.app.videoedit.VideoEditInfo editInfo;

    /**
     * Takes the editor screen's settings after a panel changed them: the speed and the clip's
     * sound follow at once; the whole info is kept for the export.
     */
    public synchronized void applyEditInfo(com.bravonex.app.videoedit.VideoEditInfo info) {
        editInfo = info;
        if (info == null) {
            return;
        }
        setSpeed(info.playbackRate);
        setSoundToggled(info.muteAudio);
        mainHandler.post(this::applyPreviewTransform);
    }

    /**
     * Shows the edit settings on the preview: the crop (in video pixels) is fitted into the view,
     * turned by the rotation and mirrored by the flips. The view draws the whole frame stretched
     * over its bounds; the matrix maps that onto the edited picture.
     */
    void applyPreviewTransform() {
        surfaceView.setTransform(computePreviewMatrix(surfaceView.getWidth(), surfaceView.getHeight()));
    }

    Matrix computePreviewMatrix(int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        com.bravonex.app.videoedit.VideoEditInfo info = editInfo;
        // the decoder draws the stored (unturned) frame; the clip's own rotation turns it upright
        int rawWidth = videoWidth;
        int rawHeight = videoHeight;
        boolean ortho = videoRotation % 180 != 0;
        int uprightWidth = ortho ? rawHeight : rawWidth;
        int uprightHeight = ortho ? rawWidth : rawHeight;
        if (viewWidth <= 0 || viewHeight <= 0 || rawWidth <= 0 || rawHeight <= 0) {
            return matrix;
        }
        RectF crop = new RectF(0, 0, uprightWidth, uprightHeight);
        int rotation = 0;
        boolean flipH = false;
        boolean flipV = false;
        if (info != null) {
            if (info.cropRect != null && !info.cropRect.isEmpty()) {
                crop.set(info.cropRect);
                if (!crop.intersect(0, 0, uprightWidth, uprightHeight)) {
                    crop.set(0, 0, uprightWidth, uprightHeight);
                }
            }
            rotation = ((info.rotation % 360) + 360) % 360;
            flipH = info.flipHorizontal;
            flipV = info.flipVertical;
        }
        // the crop's centre in stored-frame pixels
        float u = crop.centerX();
        float v = crop.centerY();
        float rawX;
        float rawY;
        switch (((videoRotation % 360) + 360) % 360) {
            case 90:
                rawX = v;
                rawY = rawHeight - u;
                break;
            case 180:
                rawX = rawWidth - u;
                rawY = rawHeight - v;
                break;
            case 270:
                rawX = rawWidth - v;
                rawY = u;
                break;
            default:
                rawX = u;
                rawY = v;
                break;
        }
        // view pixels -> stored-frame pixels, crop centre to the origin, upright, flips, edit rotation
        matrix.setScale(rawWidth / (float) viewWidth, rawHeight / (float) viewHeight);
        matrix.postTranslate(-rawX, -rawY);
        matrix.postRotate(videoRotation);
        matrix.postScale(flipH ? -1f : 1f, flipV ? -1f : 1f);
        matrix.postRotate(rotation);
        boolean turned = rotation % 180 != 0;
        float shownWidth = turned ? crop.height() : crop.width();
        float shownHeight = turned ? crop.width() : crop.height();
        float fit = Math.min(viewWidth / shownWidth, viewHeight / shownHeight);
        matrix.postScale(fit, fit);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    /** Places the preview surface at rect (in its parent's pixels). */
    public void setViewRect(final Rect rect) {
        mainHandler.post(() -> {
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(rect.width(), rect.height());
            }
            params.width = rect.width();
            params.height = rect.height();
            surfaceView.setLayoutParams(params);
            surfaceView.setTranslationX(rect.left);
            surfaceView.setTranslationY(rect.top);
        });
    }

    /**
     * Writes the range to output as an MP4 (the clip's own streams, cut to the range; without
     * sound when muted), on a worker thread, reporting start, progress and the result.
     */
    public void save(final File output) {
        if (saving) {
            return;
        }
        pause();
        saving = true;
        if (new File(path).canRead() && exportComposed(output)) {
            return;
        }
        new Thread(() -> {
            listener.onSaveStarted();
            boolean ok = remux(output);
            saving = false;
            if (ok) {
                listener.onSaveFinished(output.getPath());
            } else {
                listener.onSaveFailed(SAVE_ERROR_IO);
            }
        }, TAG + "_Save").start();
    }

    /**
     * Saves through the GL compositor (PreviewController's export): the range is decoded again
     * into the export renderer, which burns in the edit (crop, turn, flips, background, filter,
     * the preview's shape) and the canvas items, and feeds the encoder; the sound goes along
     * unless muted. When the compositor cannot be set up or start (false here, or a failure
     * before the first frame), the range is copied as it is.
     */
    private boolean exportComposed(File output) {
        try {
            com.bravonex.app.videoedit.VideoEditInfo info = editInfo;
            if (info == null) {
                info = new com.bravonex.app.videoedit.VideoEditInfo();
                info.startTimeUs = rangeStartUs;
            }
            PreviewController preview = new PreviewController(context, info, null);
            // the saved canvas has the preview's shape (the chosen ratio)
            preview.getGlView().layout(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            boolean ortho = videoRotation % 180 != 0;
            preview.setSize(ortho ? videoHeight : videoWidth, ortho ? videoWidth : videoHeight);
            // the decoder turns the clip upright itself (its rotation goes to the output surface)
            preview.setRotation(0);
            preview.setState(PreviewController.VideoState.VIDEO_STATE_SAVING);
            exportPreview = preview;
            preview.startExport(context, new ComposedExport(output), context instanceof com.bravonex.app.release.CanvasViewProvider
                    ? ((com.bravonex.app.release.CanvasViewProvider) context).getCanvasView() : null);
            return true;
        } catch (Throwable e) {
            Logger.d(TAG + " compositor export unavailable: " + e);
            exportPreview = null;
            return false;
        }
    }

    /** One composed save: the export decoders, paced by the frames the compositor has drawn. */
    private class ComposedExport implements ExportRenderer.ExportListener, MediaDecodeController.PlaybackListener {
        private final File output;
        private final Semaphore frameDrawn = new Semaphore(1);
        private final AtomicBoolean ended = new AtomicBoolean();
        private ExportMediaController decoder;
        private EncodingAudioOutput audio;
        private volatile boolean running;

        ComposedExport(File output) {
            this.output = output;
        }

        /** A frame is handed to the compositor only once the one before is encoded. */
        private final MediaDecodeController.FrameSync clock = new FrameTimer() {
            @Override
            public boolean waitForFrame(long frameTimeUs) {
                try {
                    frameDrawn.tryAcquire(2, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return true;
            }

            @Override
            public long getStartTime() {
                return 0L;
            }
        };

        @Override
        public TextureMovieEncoder.EncoderConfig onExportSurfaceReady(SurfaceTexture texture) {
            texture.setOnFrameAvailableListener(t -> {
                PreviewController preview = exportPreview;
                if (preview != null) {
                    preview.refreshExportFrame();
                }
            });
            audio = soundToggled ? null : new EncodingAudioOutput(rangeStartUs, rangeEndUs);
            decoder = new ExportMediaController(new File(path), new Surface(texture), this, clock, null, audio,
                    rangeStartUs, rangeEndUs, soundToggled, true, true, false);
            if (decoder.getLastFrameTimeUs() < 0) {
                // the clip gives no frame times: its frames cannot be composed
                return null;
            }
            return decoder.createEncoderConfig(output, durationLong() * 1000L, 0, editInfo);
        }

        @Override
        public void onExportStarted(TextureMovieEncoder encoder) {
            if (audio != null) {
                audio.setMovieEncoder(encoder);
            }
            running = true;
            listener.onSaveStarted();
            decoder.resumeDecoders();
        }

        @Override
        public void onFrameExported(long timeUs) {
            if (frameDrawn.availablePermits() == 0) {
                frameDrawn.release();
            }
            long total = Math.max(1L, durationLong() * 1000L);
            long done = Math.min(total, timeUs);
            listener.onSaveProgress(done, done, done, total);
        }

        @Override
        public void onExportFailed(Exception e) {
            Logger.d(TAG + " export failed: " + e);
            end(false);
        }

        /** Closes the file once the last frame is encoded, frees the decoders and the GL side. */
        private void end(final boolean ok) {
            if (!ended.compareAndSet(false, true)) {
                return;
            }
            new Thread(() -> {
                if (ok) {
                    try {
                        frameDrawn.tryAcquire(2, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                PreviewController preview = exportPreview;
                ExportRenderer renderer = preview != null ? preview.getExportRenderer() : null;
                if (renderer != null) {
                    renderer.stopRecording();
                }
                if (decoder != null) {
                    decoder.release();
                }
                mainHandler.post(() -> {
                    if (preview != null) {
                        preview.release();
                    }
                });
                exportPreview = null;
                boolean saved = ok;
                if (!ok && !running) {
                    // the compositor could not start: the range is copied as it is
                    listener.onSaveStarted();
                    saved = remux(output);
                }
                saving = false;
                if (saved) {
                    listener.onSaveFinished(output.getPath());
                } else {
                    listener.onSaveFailed(SAVE_ERROR_IO);
                }
            }, TAG + "_ExportEnd").start();
        }

        @Override
        public void onStop() {
            // the video worker passed the end of the range
            if (running) {
                end(true);
            }
        }

        @Override
        public boolean isFinished() {
            // every frame is drawn, none dropped for timing
            return false;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onPosition(long currentPlayTimeUs) {
        }

        @Override
        public void onAudioStart() {
        }

        @Override
        public void onSeek(long seekPositionUs) {
        }
    }

    private boolean remux(File output) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxTracks = new int[trackCount];
            int maxSize = 1 << 20;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean keep = mime != null && (mime.startsWith("video/") || (mime.startsWith("audio/") && !soundToggled));
                muxTracks[i] = keep ? muxer.addTrack(format) : -1;
                if (keep) {
                    extractor.selectTrack(i);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.setOrientationHint((((videoRotation + (editInfo != null ? editInfo.rotation : 0)) % 360) + 360) % 360);
            muxer.start();
            extractor.seekTo(rangeStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long total = Math.max(1L, rangeEndUs == Long.MAX_VALUE ? 1L : rangeEndUs - rangeStartUs);
            long firstUs = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                if (size < 0 || timeUs > rangeEndUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                int track = muxTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.set(0, size, timeUs - firstUs, extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, info);
                }
                long done = Math.min(total, Math.max(0L, timeUs - rangeStartUs));
                listener.onSaveProgress(done, done, done, total);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            Logger.d(TAG + " save failed: " + e);
            output.delete();
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private synchronized void releaseController() {
        if (controller != null) {
            playing = false;
            controller.release();
            controller = null;
        }
    }

    /** Stops playback and frees the decoders. */
    public void release() {
        releaseController();
        listener.onRelease();
    }
}
