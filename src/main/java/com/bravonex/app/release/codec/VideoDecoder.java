/*
 * Decodes the video frames of one file on a display-priority thread and hands each frame's Y, U
 * and V planes to a VideoFrameSink. A frame that should be drawn carries its timestamp, and one
 * that should not carries null. Control calls are queued in pendingTasks and run by the decode
 * thread, and pausing blocks on a caller-supplied lock that setPaused and resume notify. Before
 * each frame the loop awaits the attached AudioLatch and consults the FrameSync, and at high speed
 * it skips frames by counter. Seeks decode forward from the target through decodeUntil and report
 * the landing frame to the listeners. start must run before setPaused.
 */
package com.bravonex.app.release.codec;

import android.os.Process;

import com.bravonex.amf.MediaReader;
import com.bravonex.app.release.preview.VideoEditor.SpeedAdjustFilter;
import com.bravonex.app.release.codec.MediaDecodeController.FrameCallback;
import com.bravonex.app.release.codec.MediaDecodeController.FrameSync;
import com.bravonex.app.release.codec.DecodeWorker.DecodeListener;
import com.bravonex.app.release.preview.render.VideoFrameSink;
import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.baselib.config.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A DecodeWorker decoding video frames and sync with audio decoding thread.
 */

public final class VideoDecoder implements RatioTypeProvider {

    private static String TAG = VideoDecoder.class.getSimpleName();
    private static final String threadTag = TAG + "_VideoThread";
    private static final String bracketedThreadTag = "[" + threadTag + "]";
    private static final String seekTag = "[" + TAG + "_Seek]";

    // result codes of the reader's read calls
    private static final int CAUDIO_READER_ERR_NOMEM = -12;
    private static final int CAUDIO_READER_ERR_AGAIN = -11;
    private static final int CAUDIO_READER_ERR_INVALID = -22;
    private static final int CAUDIO_READER_ERR_EOF = -541478725;
    private static final int CAUDIO_INVALID_FORMAT = -2;

    private MediaReader reader;
    private Object lock;
    private int width = 0;
    private int height = 0;
    /**
     * Stays CAUDIO_INVALID_FORMAT until start opens video with a sink; getRatioType returns it.
     */
    private int colorFormat = CAUDIO_INVALID_FORMAT;
    private boolean paused = false;
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    protected volatile boolean stopped = false;
    private Thread thread;
    private FrameSync timeListener;
    private VideoFrameSink frameSink;
    private DecodeListener videoListener;
    private String path;
    /**
     * Y, U and V plane buffers, allocated on the first decode and reused for every later frame.
     */
    private ByteBuffer[] frameBuffers = null;
    private long startTime;
    private long endTime;
    /**
     * Awaited before every frame, so the decode thread blocks until this latch reaches zero.
     */
    private AudioLatch audioSync;
    private int frameRate;
    private long seekThreshold;
    private long maxSeekTime;
    /**
     * Frames decoded since the last seek, setPaused or end of range; the modulo in the high-speed
     * skip test uses it.
     */
    private int frameCounter;

    /**
     * Create a new VideoDecoder with the given parameters.
     *
     * @param path        source file's full path string.
     * @param videoListener videoListener of this worker.
     * @param timeListener time callback, nullable.
     * @param startTime   decode start time
     * @param endTime     decode end time
     * @param frameRate   frame rate of source file
     * @param seekThreshold the start time is sought to only when it lies beyond this time
     * @param maxSeekTime   upper bound of the start seek time
     * @param frameSink   frame sink, nullable.
     * @param lock        threading syncing lock
     */
    public VideoDecoder(String path,
                 DecodeListener videoListener, FrameSync timeListener,
                 long startTime, long endTime, int frameRate,
                 long seekThreshold, long maxSeekTime,
                 VideoFrameSink frameSink,
                 Object lock) {
        this.path = path;
        this.videoListener = videoListener;
        this.timeListener = timeListener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameRate = frameRate;
        this.seekThreshold = seekThreshold;
        this.maxSeekTime = maxSeekTime;
        this.frameSink = frameSink;
        this.lock = lock;
    }

    @Override
    public void start() throws IOException {
        // Dimensions and format are read only when a sink exists; otherwise width and height stay
        // 0.
        reader = new MediaReader();
        if (frameSink != null) {
            reader.openVideo(path);
            reader.prepareVideo();
            width = reader.getWidth();
            height = reader.getHeight();
            colorFormat = reader.getColorFormat();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // Restarting the counter makes the first frame after this call pass the high-speed skip
        // test.
        frameCounter = 0;
        this.paused = paused;
        // One decode thread per worker: a later call only changes the paused state.
        boolean newThread = this.thread == null;
        if (newThread) {
            this.thread = new Thread(this::runDecodeThread, threadTag);
        }
        if (!paused) {
            // Same target as in the audio worker: startTime clamped to the range 0 to endTime and
            // capped at maxSeekTime. Here the seek is always queued, even before the thread
            // starts, and it runs at the first drain.
            long seekTime = Math.min(endTime, Math.max(startTime, 0L));
            long clippedSeekTime = Math.min(seekTime, maxSeekTime);
            if (seekTime > seekThreshold) {
                // seekFrame seeks to the capped time with repaint set, so the landing frame
                // reaches the sink with its timestamp.
                post(() -> seekFrame(seekTime, clippedSeekTime));
            }
        }
        if (newThread) {
            this.thread.start();
        } else {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private void runDecodeThread() {
        try {
            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_DISPLAY);
            decodeLoop();
        } catch (final Exception e) {
            Logger.d("video decoding thread launched exception! " + e);
            e.printStackTrace();
        }
        releaseCodec();
        if (videoListener != null) {
            videoListener.onReady();
        }
    }

    private void seekFrame(final long seekEarlyLimit, final long seekLateLimit) {
        decodeSeek(seekLateLimit, true);
    }

    @Override
    public void attachBuffer(AudioLatch buffer) {
        audioSync = buffer;
    }

    @Override
    public long getPosition() {
        // Called from other threads; returns 0 before start and after the reader is released.
        return reader != null ? reader.getVideoPosition() : 0L;
    }

    @Override
    public boolean isInState(Thread.State state) {
        return thread != null && thread.getState() == state;
    }

    /**
     * Clears the flag and wakes a loop waiting on lock.
     */
    @Override
    public void resume() {
        paused = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void pause() {
        // Queued, so the pause takes effect at the decode thread's next drain.
        post(this::doPause);
    }

    private void doPause() {
        if (!paused && timeListener != null) {
            timeListener.reset();
        }
        paused = true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void seek(long us, boolean repaint) {
        synchronized (pendingTasks) {
            pendingTasks.offer(() -> doSeek(us, repaint));
        }
    }

    private void doSeek(long us, boolean repaint) {
        decodeSeek(us, repaint);
    }

    @Override
    public void post(Runnable r) {
        synchronized (pendingTasks) {
            pendingTasks.offer(r);
        }
    }

    private void decodeSeek(long us, boolean repaint) {
        // The landing frame is reported to the listener and sent to the sink with its time only
        // when repaint is set, otherwise with null. The counter then restarts and the frame sync
        // is told the new position.
        reader.seekVideo(us);
        reader.flushVideo();
        decodeUntil(us, new FrameCallback() {
            @Override
            public void onBuffersReady(long time, int format, ByteBuffer[] buffers, boolean eos) {
                if (videoListener != null) {
                    videoListener.onSeek(time, eos);
                }
                frameSink.onFrame(0, buffers, repaint ? time : null);
                frameCounter = 0;
                if (timeListener != null) {
                    timeListener.seek(time, eos);
                }
            }
            @Override
            public void onPosition(long time) {
                // not handle this...
            }
        });
    }

    /**
     * Reads from the seek point and stops at the first frame at or past us, at or past endTime, at
     * or past maxSeekTime, or at EOF. Earlier frames go to the sink undrawn. The stopping frame
     * goes to callback, with eos set when a limit or EOF ended the read. Example: target 2000 with
     * frames at 1960 and 2000 hands 1960 over undrawn and stops at 2000.
     */
    private long decodeUntil(long us, FrameCallback callback) {
        if (frameBuffers == null) {
            frameBuffers = allocateBuffers(reader.getColorFormat(), width, height);
        }
        reader.seekVideo(us);
        int ret = reader.readVideo(frameBuffers);
        long time;
        boolean exit;
        boolean end;
        boolean reSeek;
        boolean eos;
        while (true) {
            time = reader.getVideoPosition();
            exit = time >= us;
            end = time >= endTime;
            reSeek = time >= maxSeekTime;
            eos = ret == CAUDIO_READER_ERR_EOF;
            if (exit || reSeek || end || eos) {
                break;
            }
            if (reSeek) {
                if (videoListener != null) {
                    videoListener.onPosition(maxSeekTime);
                }
            }
            // Frames before the target reach the sink with a null timestamp here.
            frameSink.onFrame(0,
                    frameBuffers,
                    reSeek ? maxSeekTime : null);
            ret = reader.readVideo(frameBuffers);
        }
        if (videoListener != null) {
            videoListener.onPosition(time);
        }
        if (callback != null) {
            callback.onBuffersReady(time, 0, frameBuffers,
                    end || reSeek || eos);
        }
        // Stopping at a limit or EOF flushes the reader and resets the counter, and the listeners
        // see a pause followed by a resume.
        if (end || reSeek || eos) {
            frameCounter = 0;
            reader.flushVideo();
            if (videoListener != null) {
                videoListener.onPause();
            }
            if (timeListener != null) {
                timeListener.flush();
            }
            if (videoListener != null) {
                videoListener.onResume();
            }
        }
        return time;
    }

    /**
     * Plane sizes depend only on width and height: a full-size first plane and two planes of half
     * that size. Example: 1280x720 gives 921600 bytes and two of 460800.
     */
    private ByteBuffer[] allocateBuffers(int colorFormat, int width, int height) {
        int y_size = width * height;
        int uv_size = y_size / 2;
        ByteBuffer dataBuffers[] = {
                ByteBuffer.allocateDirect(y_size),
                ByteBuffer.allocateDirect(uv_size),
                ByteBuffer.allocateDirect(uv_size)
        };
        return dataBuffers;
    }

    private void runPendingTasks() {
        synchronized (pendingTasks) {
            // Run each runnable available in the pendingTasks.
            for (final Runnable r : pendingTasks) {
                r.run();
            }
            pendingTasks.clear();
        }
    }

    @Override
    public void release() {
        if (thread != null) {
            // An interrupt delivered during the paused wait is caught; the wait ends once stopped
            // is set, and the decode thread then releases the reader itself.
            stopped = true;
            thread.interrupt();
            thread = null;
        } else {
            releaseCodec();
        }
    }

    private void releaseCodec() {
        // Release errors are logged and swallowed so reader is still set to null, and a call from
        // the other thread then finds null.
        synchronized (this) {
            if (reader != null) {
                try {
                    reader.flushVideo();
                    reader.releaseVideo();
                } catch (final Exception e) {
                    Logger.d(bracketedThreadTag + " got exception from codec release...");
                }
                reader = null;
            }
        }
    }

    @Override
    public int getRatioType() {
        return colorFormat;
    }

    /**
     * Each pass drains queued tasks, blocks while paused, reads one frame, waits for the audio
     * latch, decides whether to draw, and hands the frame to the sink. Interrupts during the
     * paused wait are swallowed, and NOMEM returns without the loop's own release.
     */
    private boolean decodeLoop() {
        while (!stopped) {
            runPendingTasks();
            synchronized (lock) {
                while (paused && !stopped) {
                    try {
                        lock.wait();
                        runPendingTasks();
                    } catch (final InterruptedException e) {
                        // ignored here...
                    }
                }
            }
            if (stopped) {
                break;
            }
            if (frameBuffers == null) {
                frameBuffers = allocateBuffers(reader.getColorFormat(), width, height);
            }
            int readed = reader.readVideo(frameBuffers);
            final long time = reader.getVideoPosition();
            if (readed == CAUDIO_READER_ERR_NOMEM) {
                Logger.d("ENOMEM error!!! exit...");
                return true;
            } else if (readed == CAUDIO_READER_ERR_AGAIN || readed == CAUDIO_READER_ERR_INVALID) {
                Logger.d("video decoding error, code = " + readed + ", try again...");
                continue;
            }

            try {
                if (audioSync != null) {
                    // An interrupt here is logged and the frame proceeds as if the latch had
                    // opened.
                    audioSync.await();
                }
            } catch (InterruptedException e) {
                Logger.d("audio latch is interrupted!");
            }

            boolean draw = true;
            // When the listener reports finished, the sync decides: a frame is drawn if
            // waitForFrame returns true, its time equals maxSeekTime, or it came from the EOF
            // read. Otherwise waitForFrame is called only for its wait, and the frame is drawn.
            if (frameBuffers != null && timeListener != null) {
                FrameSync callback = timeListener;
                if (videoListener.isFinished()) {
                    // at high speed only every n-th frame is drawn
                    if (callback instanceof SpeedAdjustFilter &&
                            callback.getSpeed() > 1.5f) {
                        // Above 1.5x speed only frames whose counter is a multiple of n =
                        // (int)(frameRate * speed / 12) are drawn. Example: 30 fps at 2.0x gives n
                        // = 5, so frames 0, 5, 10 are drawn. When frameRate * speed is below 12,
                        // n is 1 and every frame is drawn.
                        draw = frameCounter % Math.max(1, (int) (frameRate * callback.getSpeed() / 12f)) == 0;
                    }
                    // Combined with &=, so a frame rejected by the high-speed counter test stays
                    // undrawn even when the sync accepts it.
                    draw &= callback.waitForFrame(time) || time == maxSeekTime
                            || readed == CAUDIO_READER_ERR_EOF;
                } else {
                    callback.waitForFrame(time);
                }
            }
            // Counted for every decoded frame, drawn or not, so the skip interval follows decode
            // order.
            frameCounter++;
            if (videoListener != null) {
                videoListener.onPosition(time);
            }
            if (frameSink != null) {
                // A null timestamp tells the sink not to draw this frame.
                frameSink.onFrame(0,
                        frameBuffers,
                        draw ? time : null);
            }

            // Example: with endTime 5000, a frame at 5000 continues and one at 5001 ends. Ending
            // sets paused, so the next pass waits until setPaused or resume.
            if (readed == CAUDIO_READER_ERR_EOF || time > endTime) {
                frameCounter = 0;
                reader.flushVideo();
                if (videoListener != null) {
                    videoListener.onPause();
                }
                paused = true;
                if (timeListener != null) {
                    timeListener.flush();
                }
                if (videoListener != null) {
                    videoListener.onResume();
                }
            }
        }
        releaseCodec();
        return false;
    }
}
