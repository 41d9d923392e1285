/*
 * Decodes the first video track of a file with MediaCodec on a display-priority thread and renders
 * frames through a VideoFrameSink, keeping them in step with audio through frameCallback and an
 * optional latch. start() opens the file, configures the codec with the sink's surface and starts
 * it; setPaused() must follow, creating the single decode thread and queueing a seek to the range
 * start. Pause, seek and other work are posted to pendingTasks and run by the decode thread
 * between codec steps, and a seek decodes forward from a sync frame until the target frame comes
 * out. The thread waits on the shared lock while paused and releases the codec itself after
 * release().
 */
package com.bravonex.app.release.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Process;

import com.bravonex.app.release.preview.VideoEditor;
import com.bravonex.app.release.preview.render.ByteBufferRenderer;
import com.bravonex.app.release.preview.render.VideoFrameSink;
import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.baselib.config.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Decodes the video track of a file on a worker thread and hands the frames
 * to a {@link VideoFrameSink}.
 */
public final class VideoDecoder2 implements RatioTypeProvider {

    private static final String TAG = VideoDecoder2.class.getSimpleName();
    private static final String videoThreadName = TAG + "_VideoThread";
    private static final String logPrefix = "[" + videoThreadName + "]";
    private static final String seekLogPrefix = "[" + TAG + "_Seek]";

    private File sourceFile;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private VideoFrameSink sink;
    /**
     * Color format from the track format, or 0 if it was never read; returned by getRatioType().
     */
    private int colorFormat;
    /**
     * Receives position, seek, pause/resume and ready notifications, and its isFinished() turns
     * frame dropping on in decodeFrames().
     */
    private DecodeWorker.DecodeListener endCallback;
    private MediaDecodeController.FrameSync frameCallback;
    private Object lock;

    /**
     * Range in microseconds; maxSeekTimeUs caps the start seek and also marks a frame time that is
     * always rendered with its timestamp and ends a seek.
     */
    private long rangeStart;
    private long rangeEnd;
    private long maxSeekTimeUs;
    /**
     * Output frames since the last setPaused(), seek or range end; frameRate and this count drive
     * the speed-based drop modulus.
     */
    private int frameCount;
    private int frameRate;
    private long seekThresholdUs;

    /**
     * Fetched in setPaused(); the decode loop and decodeUntil() do nothing while it is null.
     */
    private ByteBuffer[] inputBuffers;
    private Thread decodeThread;
    private AudioLatch eventListener;

    private boolean paused = false;
    private boolean seekPerformed = false;

    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Set only by release() and read by the decode thread.
     */
    protected boolean stopRequested = false;

    public VideoDecoder2(String path, DecodeWorker.DecodeListener videoEndCallback, MediaDecodeController.FrameSync filter
                        , long startTime, long endTime, int fRate, long minSeekTime, long maxSeekTime, VideoFrameSink sink, Object lock) {
        sourceFile = new File(path);
        this.endCallback = videoEndCallback;
        this.frameCallback = filter;
        this.rangeStart = startTime;
        this.rangeEnd = endTime;
        this.frameRate = fRate;
        this.seekThresholdUs = minSeekTime;
        this.maxSeekTimeUs = maxSeekTime;
        this.sink = sink;
        this.lock = lock;
    }

    /** Opens the source file and prepares and starts a decoder for its first video track. */
    @Override
    public void start() throws IOException {
        synchronized (this) {
            // An unreadable file returns without an exception, leaving codec and extractor null.
            if (!sourceFile.canRead()) {
                Logger.d("Unable to read " + sourceFile);
                return;
            }

            extractor = new MediaExtractor();
            extractor.setDataSource(sourceFile.toString());

            // Attempt to identify and select the video track immediately.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    try {
                        // getInteger throws when the key is missing; it is caught so colorFormat
                        // keeps its previous value and setup continues.
                        colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    } catch(Throwable t) {
                        Logger.d("Unable to get video color format!");
                    }
                    codec = MediaCodec.createDecoderByType(mime);
                    // Decoding to the sink's surface means output buffers are handed to
                    // renderOutput by index rather than read as bytes; a ByteBufferRenderer also
                    // receives the codec.
                    codec.configure(format, sink.getSurface(), null, 0);
                    if (sink instanceof ByteBufferRenderer) {
                        ((ByteBufferRenderer) sink).setCodec(codec);
                    }
                    break;
                }
            }

            if (codec == null) {
                Logger.d("video track not found");
                return;
            }

            codec.start();
        }
    }

    @Override
    public void setPaused(boolean pause) {
        synchronized (this) {
            // frameCount restarts so the speed-drop modulus begins on the first frame after this
            // call.
            frameCount = 0;
            paused = pause;
            inputBuffers = codec.getInputBuffers();

            // Ready to go. One decode thread per worker: a later call only changes the paused state.
            boolean newThread = decodeThread == null;
            if (newThread) decodeThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_DISPLAY);
                                decodeFrames();
                            } catch (Exception e) {
                                Logger.d("video decoding thread launched exception! " + e);
                                e.printStackTrace();
                            }

                            // Runs after decodeFrames() returns or throws.
                            if (endCallback != null) endCallback.onReady();
                        }
                    },
                    videoThreadName
            );

            if (!pause) {
                // rangeStart is clamped to [0, rangeEnd], then the target is capped at
                // maxSeekTimeUs. Example: rangeStart -200 and rangeEnd 3,000,000 give a start of
                // 0, so no seek is queued when seekThresholdUs is 0 or more.
                long startPositionUs = Math.max(0, rangeStart);
                if (rangeEnd < startPositionUs) startPositionUs = rangeEnd;
                long maxSamplePTS = startPositionUs;
                if (startPositionUs > maxSeekTimeUs) {
                    maxSamplePTS = maxSeekTimeUs;
                }
                final long pts = maxSamplePTS;
                // The seek is always queued, even for a new thread, so it runs on the decode
                // thread in its first drainTasks() before any input is fed, and the target frame
                // is rendered with its timestamp.
                if (startPositionUs > seekThresholdUs) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            seekInternal(pts, true);
                        }
                    });
                }
            }

            if (newThread) {
                decodeThread.start();
            } else {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public void attachBuffer(AudioLatch listener) {
        synchronized (this) {
            eventListener = listener;
        }
    }

    @Override
    public long getPosition() {
        synchronized (this) {
            return (extractor != null)? extractor.getSampleTime() : 0;
        }
    }

    /** Returns true if the decode thread exists and is in the given state. */
    @Override
    public boolean isInState(Thread.State state) {
        synchronized (this) {
            return (decodeThread != null && decodeThread.getState() == state);
        }
    }

    @Override
    public void resume() {
        // Unlike pause(), this takes effect at once; notifying lock wakes a decode thread waiting
        // in decodeFrames().
        synchronized (this) {
            paused = false;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void pause() {
        // Applied on the decode thread at its next drainTasks(); frameCallback is reset only when
        // moving from running to paused.
        post(new Runnable() {
            @Override
            public void run() {
                if (!paused && frameCallback != null) {
                    frameCallback.reset();
                }

                paused = true;
            }
        });
    }

    @Override
    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    @Override
    public void seek(final long positionUs, final boolean render) {
        synchronized (pendingTasks) {
            // Queued for the decode thread and skipped if the extractor has been released; render
            // decides whether the target frame goes to the sink with its time or with null.
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    if (extractor != null) {
                        seekInternal(positionUs, render);
                    }
                }
            });
        }
    }

    @Override
    public void post(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.offer(runnable);
        }
    }

    private boolean decodeFrames() {
        boolean hasInputNotAvailable = false;
        while (inputBuffers != null) {
            if (stopRequested) {
                releaseCodec();
                return false;
            }

            // Tasks run before the pause check and again after each wake, so queued seeks also run
            // while paused.
            drainTasks();

            synchronized (lock) {
                while (paused && !stopRequested) {
                    try {
                        lock.wait();
                        drainTasks();
                    } catch (InterruptedException expected) {}
                }
            }

            // A stop seen after waking goes back to the loop head, where the codec is released.
            if (stopRequested) continue;

            if (seekPerformed) {
                seekPerformed = false;
                hasInputNotAvailable = false;
            }

            if (!hasInputNotAvailable) { // only do the operation when input available
                // Each dequeue here and below waits up to 100,000 microseconds (0.1 s).
                int inIndex = codec.dequeueInputBuffer(100000);
                if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // We shouldn't stop the playback at this point, just pass the EOS
                        // flag to decoder, we will get it again from the dequeueOutputBuffer
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        hasInputNotAvailable = true;
                    }
                    else {
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                        extractor.advance();
                    }
                } else {
                    Logger.d(logPrefix + "input buffer not available");
                }
            }

            int res = codec.dequeueOutputBuffer(bufferInfo, 100000);
            if (res >= 0) {
                // wait on the audio latch before handing out the frame
                try {
                    // Each output buffer blocks here while the attached latch is still held;
                    // AudioDecoder2 counts down its own attached latch when its range ends.
                    if (eventListener != null) eventListener.await();
                }
                catch(InterruptedException e) {
                    Logger.d("audio latch is interrupted!");
                }

                boolean skipFrame = false;
                if (bufferInfo.size != 0) {
                    if (frameCallback != null) {
                        // Dropping and sync skipping apply only when isFinished() holds; otherwise
                        // the frame waits and is always shown. Above speed 1.5 only every n-th
                        // frame is kept, with n = (int)(frameRate * speed / 12). Example: 30 fps
                        // at speed 2 gives n = 5. If frameRate * speed is below 12, n is taken as 1
                        // and no frame is dropped for speed.
                        if (endCallback.isFinished()) {
                            // at high speed only every n-th frame is rendered
                            boolean dropForSpeed = frameCallback instanceof VideoEditor.SpeedAdjustFilter
                                    && frameCallback.getSpeed() > 1.5f
                                    && (frameCount % Math.max(1, (int) (frameRate * frameCallback.getSpeed() / 12f))) != 0;
                            // notInSync holds when waitForFrame returns false, except for the
                            // frame at maxSeekTimeUs or the end-of-stream buffer, which are always
                            // shown.
                            boolean notInSync = !frameCallback.waitForFrame(bufferInfo.presentationTimeUs)
                                    && bufferInfo.presentationTimeUs != maxSeekTimeUs
                                    && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                            skipFrame = dropForSpeed | notInSync;
                        } else {
                            frameCallback.waitForFrame(bufferInfo.presentationTimeUs);
                        }
                    }
                }
                // Counted for every output buffer, dropped or not, so the speed modulus follows
                // decoded frames.
                frameCount++;
                if (endCallback != null) endCallback.onPosition(bufferInfo.presentationTimeUs);

                // Every buffer goes to the sink; a skipped frame is passed with a null time
                // instead of its presentation time.
                sink.renderOutput(res, null, skipFrame? null : bufferInfo.presentationTimeUs);

                // EOS or a frame past rangeEnd ends the range: frameCount and the codec are reset,
                // the worker pauses itself between the onPause and onResume callbacks, and the
                // next pass waits for resume(). Example: rangeEnd 5,000,000 and a frame at
                // 5,033,333 end it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                        bufferInfo.presentationTimeUs > rangeEnd) {
                    frameCount = 0;
                    codec.flush();
                    if (endCallback != null) endCallback.onPause();
                    paused = true;
                    if (frameCallback != null) frameCallback.flush();
                    if (endCallback != null) endCallback.onResume();

                    // input is fed again after the next resume
                    hasInputNotAvailable = false;
                }
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            }
            else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {

            }
            else { // error
                // Any other negative status ends the decode thread, which then reports onReady.
                return false;
            }
        }

        return true;
    }

    /**
     * Feeds samples from the current extractor position and drains output until a frame at or past
     * renderPTS, an end-of-stream buffer, or a frame at or past rangeEnd arrives; earlier frames
     * go to the sink with a null time, or with maxSeekTimeUs if they match it. The stopping frame
     * goes to callback.onBuffersReady, with done set when input ended, the range end was reached
     * or the frame is at maxSeekTimeUs, and its time is returned. renderPTS is returned unchanged
     * if inputBuffers is null.
     */
    private long decodeUntil(long renderPTS, ByteBuffer[] inputBuffers, MediaExtractor extractor
            , MediaCodec.BufferInfo bufferInfo, MediaDecodeController.FrameCallback callback) {

        long pts = renderPTS;
        long maxSamplePTS = renderPTS;

        boolean decodeDone = false;
        boolean endOfInput = false;
        boolean sampleQueued = false;

        while(!decodeDone) {
            if (inputBuffers == null) {
                break;
            }

            int inIndex = codec.dequeueInputBuffer(100000);
            // After end of input no more samples are read; the loop keeps draining until the
            // end-of-stream buffer comes out.
            if (!endOfInput) {
                if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // Once a sample was queued, pass the EOS flag to the decoder;
                        // otherwise step back 10 ms and read again
                        if (sampleQueued) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            endOfInput = true;
                        }
                        else {
                            // Example of the step back: a target of 25,000 goes to 15,000, then
                            // 5,000, then 0, where it stays; the lowered target also lowers the
                            // frame time that stops the loop.
                            maxSamplePTS = (maxSamplePTS < 10000)? 0 : (maxSamplePTS - 10000);
                            extractor.seekTo(maxSamplePTS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                    }
                    else {
                        long samplePTS = extractor.getSampleTime();
                        if (callback != null) {
                            callback.onPosition(samplePTS);
                        }
                        codec.queueInputBuffer(inIndex, 0, sampleSize, samplePTS, 0);
                        extractor.advance();
                        sampleQueued = true;
                    }
                } else {
                    Logger.d(seekLogPrefix + "input buffer not available");
                    // Without an input buffer, output is still drained so input buffers free up.
                }
            }

            if (!decodeDone) {
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);
                if (outIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        && outIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        && outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // pastMaxSeek compares with the possibly lowered target, not the original
                    // renderPTS.
                    boolean pastMaxSeek = bufferInfo.presentationTimeUs >= maxSamplePTS;
                    boolean pastEnd = (bufferInfo.presentationTimeUs >= rangeEnd);
                    boolean maxSeek = (bufferInfo.presentationTimeUs == maxSeekTimeUs);
                    if ((!endOfInput && pastMaxSeek)
                            || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || pastEnd) {

                        pts = bufferInfo.presentationTimeUs;
                        if (endCallback != null) {
                            endCallback.onPosition(pts);
                        }

                        if (callback != null) {
                            callback.onBuffersReady(bufferInfo.presentationTimeUs, outIndex, null
                                    , (endOfInput || pastEnd || maxSeek));
                        }

                        // When the stopping frame is the last that can come, the codec is flushed
                        // and the end-of-range callbacks run as in decodeFrames(), but paused is
                        // not set.
                        if (endOfInput || maxSeek || pastEnd) {
                            frameCount = 0;
                            codec.flush();
                            if (endCallback != null) endCallback.onPause();
                            if (frameCallback != null) frameCallback.flush();
                            if (endCallback != null) endCallback.onResume();
                        }
                        decodeDone = true;
                    } else {
                        if (maxSeek && endCallback != null) endCallback.onPosition(maxSeekTimeUs);
                        // Frames before the target are passed with a null time, except one exactly
                        // at maxSeekTimeUs.
                        sink.renderOutput(outIndex, null, maxSeek? maxSeekTimeUs : null);
                    }
                }
            }
        }

        return pts;
    }

    /**
     * Runs on the decode thread. Seeks to the sync sample at or before positionUs, flushes the
     * codec and decodes forward with decodeUntil(); the target frame reports onSeek, goes to the
     * sink with its time only if renderFrame is set, and restarts frameCount before
     * frameCallback.seek is told. seekPerformed makes the main loop feed input again afterwards.
     */
    private void seekInternal(final long positionUs, final boolean renderFrame) {
        MediaExtractor e = extractor;
        e.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        seekPerformed = true;

        decodeUntil(positionUs, inputBuffers, e, bufferInfo
                , new MediaDecodeController.FrameCallback() {
                    @Override
                    public void onBuffersReady(long pts, int outputBufferNumber, ByteBuffer[] o, boolean done) {
                        if (endCallback != null)
                            endCallback.onSeek(pts, done);

                        sink.renderOutput(outputBufferNumber, null, renderFrame? pts : null);

                        frameCount = 0;

                        if (frameCallback != null)
                            frameCallback.seek(pts, done);
                    }

                    @Override
                    public void onPosition(long pts) {

                    }
                }
        );
    }

    /**
     * Tasks run on the decode thread under the pendingTasks monitor, which post() and seek() also
     * take, so new posts wait until the batch ends; the queue is emptied after the batch.
     */
    private void drainTasks() {
        synchronized (pendingTasks) {
            for (Runnable task: pendingTasks) {
                task.run();
            }

            pendingTasks.clear();
        }
    }

    /**
     * Interrupting ends the decode thread's lock.wait(), and its loop then sees stopRequested and
     * releases the codec; with no live thread the release happens here instead.
     */
    @Override
    public void release() {
        if (decodeThread != null) {
            stopRequested = true;
            decodeThread.interrupt();
            boolean alive = decodeThread.isAlive();
            decodeThread = null;
            // a running decode thread releases the codec itself once it sees stopRequested
            if (alive) return;
        }

        releaseCodec();
    }

    /**
     * Releases in flush, stop, reset, release order; an IllegalStateException is logged and the
     * codec reference is cleared anyway. The extractor goes next, after which getPosition()
     * returns 0.
     */
    private void releaseCodec() {
        synchronized (this) {
            if (codec != null) {
                try {
                    codec.flush();
                    codec.stop();
                    codec.reset();
                    codec.release();
                } catch (IllegalStateException e) {
                    Logger.d(logPrefix + "got incorrect state from codec release...");
                }
                codec = null;
            }

            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }
    }

    /**
     * Returns the track color format read in start(), or 0 if none was read.
     */
    @Override
    public int getRatioType() {
        return colorFormat;
    }
}
