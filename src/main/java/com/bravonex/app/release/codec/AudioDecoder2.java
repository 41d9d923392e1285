/*
 * Decodes the first audio track of a file with MediaCodec on a dedicated audio-priority thread and
 * writes the PCM output to an AudioOutput. start() opens the extractor and codec, and setPaused()
 * must follow it: it fetches the codec buffers, creates the single decode thread, optionally seeks
 * to the range start, and then starts the thread or wakes it. Pause, resume and seek do not drive
 * the codec from the caller's thread; they queue Runnables in pendingTasks, which the decode
 * thread runs between codec steps. The thread sleeps on the shared lock while paused, and
 * release() sets stopRequested so that the thread releases the codec and extractor itself.
 */
package com.bravonex.app.release.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Process;

import com.bravonex.app.release.preview.audio.AudioOutput;
import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.baselib.config.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public final class AudioDecoder2 implements DecodeWorker {

    private static final String TAG = AudioDecoder2.class.getSimpleName();
    private static final String audioThreadName = TAG + "_AudioThread";
    private static final String logPrefix = "[" + audioThreadName + "]";
    private static final String seekLogPrefix = "[" + TAG + "_Seek]";

    private String sourcePath;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    /**
     * Reused for every dequeueOutputBuffer call in the decode loop.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private AudioOutput sink;
    private final DecodeWorker.ThreadCallback endCallback;
    private MediaDecodeController.FrameSync frameCallback;
    /**
     * Monitor the decode thread waits on while paused; setPaused() and resume() call notifyAll on
     * it to wake the loop.
     */
    private Object lock;

    /**
     * Playback range in microseconds, compared directly with sample and buffer presentation times;
     * output past rangeEnd ends the range the same way end of stream does.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * maxSeekTimeUs caps the initial seek target, and seekThresholdUs is the start position at or
     * below which no initial seek is made.
     */
    private long maxSeekTimeUs;
    private long seekThresholdUs;

    /**
     * Codec buffer arrays fetched in setPaused(); inputBuffers stays null until then, and
     * decodeFrames() only loops while it is non-null.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private Thread decodeThread;
    /**
     * Staging copy of one PCM output buffer, first sized from output buffer 0 and grown whenever a
     * larger buffer arrives.
     */
    private byte pcmBuffer[];

    /**
     * Latch counted down when the range end or end of stream is reached.
     */
    private AudioLatch eventListener;

    private boolean ready = false;
    private boolean paused = false;
    /**
     * Set by seekExtractor() so the decode loop clears its end-of-input state and feeds samples
     * again after a seek.
     */
    private boolean seekPerformed = false;

    /**
     * Work handed to the decode thread; guarded by its own monitor and run in queue order by
     * drainTasks().
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Set only by release(); volatile so the decode thread sees it without holding a monitor.
     */
    protected volatile boolean stopRequested = false;

    public AudioDecoder2(String path, ThreadCallback threadCallback, MediaDecodeController.FrameSync filter
                        , long startTime, long endTime, long minSeekTime, long maxSeekTime, AudioOutput sink, Object lock) {
        this.sourcePath = path;
        this.endCallback = threadCallback;
        this.frameCallback = filter;
        this.rangeStart = startTime;
        this.rangeEnd = endTime;
        this.seekThresholdUs = minSeekTime;
        this.maxSeekTimeUs = maxSeekTime;
        this.sink = sink;
        this.lock = lock;
    }

    /** Opens the source and prepares a decoder for its first audio track. */
    @Override
    public void start() throws IOException {
        synchronized(this) {
            // Create the extractor.
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);

            // Select the first audio track and set up its decoder.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio/ is selected; if there is
                // none, codec stays null.
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    // Configured with no surface, so output buffers hold PCM bytes that
                    // decodeFrames() copies out itself.
                    codec.configure(format, null, null, 0);
                    if (codec != null) {
                        codec.start();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void setPaused(boolean pause) {
        synchronized(this) {
            paused = pause;
            // Requires start() to have created and started the codec; the arrays are fetched again
            // on every call.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            if (outputBuffers != null && outputBuffers.length > 0)
                pcmBuffer = new byte[outputBuffers[0].capacity()];

            // Ready to go. One decode thread per worker: a later call only changes the paused state.
            boolean newThread = decodeThread == null;
            if (newThread) decodeThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_AUDIO);
                                decodeFrames();
                            } catch (Exception e) {
                                Logger.d("audio decoding thread launched exception! " + e);
                                e.printStackTrace();
                            }
                            // Runs once decodeFrames() returns or throws, so this callback marks
                            // the end of the thread.
                            if (endCallback != null) endCallback.onStart();
                        }
                    },
                    audioThreadName
            );

            if (!pause) {
                // The start position is rangeStart clamped to [0, rangeEnd], and the seek target
                // is further capped at maxSeekTimeUs. Example: rangeStart 5,000,000, rangeEnd
                // 8,000,000 and maxSeekTimeUs 4,000,000 give a start of 5,000,000 and a target of
                // 4,000,000.
                long startPositionUs = Math.max(0, rangeStart);
                if (rangeEnd < startPositionUs) startPositionUs = rangeEnd;
                long maxSamplePTS = startPositionUs;
                if (startPositionUs > maxSeekTimeUs) {
                    maxSamplePTS = maxSeekTimeUs;
                }

                // No seek is made when the start lies at or below seekThresholdUs, or when there
                // is no sink to pause and flush.
                if (startPositionUs > seekThresholdUs && sink != null) {
                    final long pts = maxSamplePTS;
                    Runnable seekTask = new Runnable() {
                        @Override
                        public void run() {
                            // Holding the sink monitor keeps pause and flush together against
                            // seek(), which locks the same object, and drops PCM queued from
                            // before the seek.
                            synchronized(sink) {
                                sink.pause();
                                sink.flush();
                            }
                            seekExtractor(pts);
                        }
                    };
                    // Unlike the video decoder, this seek runs synchronously on the calling
                    // thread before the decode thread exists; afterwards it is queued to the
                    // decode thread, so it never competes with decodeFrames() for the codec.
                    if (newThread) {
                        seekTask.run();
                    } else {
                        post(seekTask);
                    }
                }
            }

            // A new thread is started; an existing one may be waiting on lock while paused, so
            // notifyAll lets it recheck paused and drain the queued seek.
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
        synchronized(this) {
            eventListener = listener;
        }
    }

    @Override
    public long getPosition() {
        synchronized(this) {
            // Reports the next sample to be fed to the codec, not the one being played;
            // MediaExtractor returns -1 once no samples remain.
            return (extractor != null)? extractor.getSampleTime() : 0;
        }
    }

    /** Returns true if the decode thread exists and is in the given state. */
    @Override
    public boolean isInState(Thread.State state) {
        synchronized(this) {
            return (decodeThread != null && decodeThread.getState() == state);
        }
    }

    @Override
    public void resume() {
        // The sink restart is queued before the lock is notified, so the woken loop finds it in
        // drainTasks(); only a sink in the PAUSED play state is restarted.
        post(new Runnable() {
            @Override
            public void run() {
                if (sink != null && sink.getPlayState() == android.media.AudioTrack.PLAYSTATE_PAUSED) {
                    paused = false;
                    sink.play();
                    paused = false;
                }
            }
        });

        // Clearing the flag and notifying the lock lets the decode loop leave its wait.
        paused = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public boolean isPaused() {
        // This is true whenever the decoder is marked paused.
        return paused;
    }

    @Override
    public void pause() {
        // Queued rather than applied at once, so the decode thread sets paused between codec
        // steps; frameCallback is reset only on a change from running to paused.
        post(new Runnable() {
            @Override
            public void run() {
                if (sink != null) {
                    sink.pause();
                }

                if (!paused && frameCallback != null) {
                    frameCallback.reset();
                }

                paused = true;
            }
        });
    }

    @Override
    public void seek(final long positionUs, boolean render) {
        // Runs on the decode thread at its next drainTasks(). It pauses around the seek if it was
        // running, clears the sink and repositions the extractor, and restarts sink playback only
        // when it did the pausing itself; without a sink the extractor is not moved.
        synchronized (pendingTasks) {
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() { // will run in decode thread
                    boolean needResume = false;

                    if (!paused) {
                        paused = true;
                        needResume = true;
                    }

                    if (sink != null) {
                        synchronized(sink) {
                            sink.pause();
                            sink.flush();
                        }

                        seekExtractor(positionUs);
                    }

                    if (needResume) {
                        paused = false;
                        if (sink != null) sink.play();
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
        // The loop runs until stopRequested, set by release(), is seen or a codec error status
        // arrives.
        while (inputBuffers != null) {
            if (stopRequested) {
                releaseCodec();
                return false;
            }

            // Queued tasks run before the pause check, so a pause() posted while running takes
            // effect on this pass.
            drainTasks();

            synchronized(lock) {
                while (paused && !stopRequested) {
                    try {
                        lock.wait();
                        // Tasks posted while paused, such as a seek or the sink restart from
                        // resume(), run each time the thread wakes from the wait.
                        drainTasks();
                    } catch (InterruptedException expected) {
                    }
                }
            }

            // A stop seen after waking goes back to the loop head, where the codec is released
            // instead of used.
            if (stopRequested) continue;

            if (seekPerformed) {
                seekPerformed = false;
                hasInputNotAvailable = false;
            }

            // Once EOS has been queued, no more input is offered until the end-of-range handling
            // or a seek resets this flag.
            if (!hasInputNotAvailable) { // only do the operation when input available
                // Both dequeues wait up to 100,000 microseconds, so each pass blocks at most about
                // 0.2 s and stop, pause and task checks stay responsive.
                int inIndex = codec.dequeueInputBuffer(100000);
                if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // We shouldn't stop the playback at this point, just pass the EOS
                        // flag to decoder, we will get it again from the
                        // dequeueOutputBuffer
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        hasInputNotAvailable = true;
                    }
                    else {
                        // The sample time is read before advance(), which moves the extractor on
                        // to the next sample.
                        long presentationTimeUs = extractor.getSampleTime();
                        codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                        extractor.advance();
                    }
                } else {
                    Logger.d("input buffer not available");
                }
            }

            int res = codec.dequeueOutputBuffer(bufferInfo, 100000);
            if (res >= 0) {
                // Empty buffers, such as a bare end-of-stream buffer, skip the frameCallback wait
                // but still go through the write and release below.
                if (bufferInfo.size != 0) {
                    if (frameCallback != null)
                        frameCallback.waitForFrame(bufferInfo.presentationTimeUs);
                }

                // output valid pcm buffer to audio track
                if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size)
                    pcmBuffer = new byte[bufferInfo.size];

                // All size bytes are copied from position 0; clear() restores the buffer's
                // position and limit before it goes back to the codec.
                outputBuffers[res].position(0);
                outputBuffers[res].get(pcmBuffer, 0, bufferInfo.size);
                outputBuffers[res].clear();

                if (sink != null)
                    sink.writeSamples(pcmBuffer, bufferInfo.size, bufferInfo.presentationTimeUs, eventListener);

                codec.releaseOutputBuffer(res, false);
                // EOS or a buffer past rangeEnd ends the range: the latch is counted down, codec
                // and sink are flushed, the worker pauses itself and reports onStop, and the next
                // pass waits for resume(). Example: rangeEnd 8,000,000 and a buffer at 8,021,000
                // end it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                        bufferInfo.presentationTimeUs > rangeEnd) {
                    if (eventListener != null) eventListener.countDown();
                    codec.flush();
                    if (sink != null) sink.flush();

                    paused = true;
                    if (frameCallback != null) frameCallback.flush();

                    if (endCallback != null) endCallback.onStop();

                    // input is fed again after the next resume
                    hasInputNotAvailable = false;
                }
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // With the buffer-array API the array must be fetched again, or later indices
                // would point at the old buffers.
                outputBuffers = codec.getOutputBuffers();
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            }
            else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {

            }
            else { // error
                // Any other negative status ends decoding; the thread wrapper then reports
                // onStart.
                return false;
            }
        }

        return true;
    }

    /**
     * Moves the extractor to the sync sample at or before the target, flushes the codec, then
     * walks samples forward to the first one at or past the target. Example: with samples at
     * 960,000, 983,000 and 1,006,000 and a target of 1,000,000, the walk stops at 1,006,000 with
     * firstFrameMetPts false; if samples run out first, the last time below the target is passed
     * with firstFrameMetPts true. frameCallback.seek gets 0 when codec or extractor is null.
     */
    private void seekExtractor(long maxSamplePTS) {
        boolean decodeDone = false;
        boolean firstFrameMetPts = false;
        long pts = 0;

        if (codec != null && extractor != null) {
            extractor.seekTo(maxSamplePTS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            seekPerformed = true;

            // last sample time seen before the target
            long lastSamplePTS = maxSamplePTS;
            while(!decodeDone) {
                long samplePTS = extractor.getSampleTime();
                if (samplePTS == -1) {
                    decodeDone = true;
                    pts = lastSamplePTS;
                    firstFrameMetPts = true;
                }
                else if (samplePTS < maxSamplePTS
                        && (lastSamplePTS != samplePTS)) {
                    lastSamplePTS = samplePTS;
                }
                else {
                    decodeDone = true;
                    pts = samplePTS;
                }

                extractor.advance();
            }
        }

        if (frameCallback != null)
            frameCallback.seek(pts, firstFrameMetPts);
    }

    /**
     * Runs each queued task on the decode thread while holding the pendingTasks monitor, so post()
     * callers block until the whole batch is done; the queue is emptied afterwards.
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
     * Setting stopRequested and interrupting breaks the lock.wait(); the InterruptedException is
     * swallowed and the loop then sees stopRequested. If the thread never existed or has already
     * ended, the codec is released here instead.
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
     * Teardown runs flush, stop, reset, release; an IllegalStateException from a codec in the
     * wrong state is logged and the reference is still cleared. sink is dropped first, so queued
     * tasks that check it skip the output.
     */
    private void releaseCodec() {
        synchronized(this) {
            sink = null;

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
}
