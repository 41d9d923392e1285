/*
 * Decodes the audio track of one file on its own audio-priority thread and writes the PCM to an
 * AudioOutput sink. Pause, seek and sink-restart requests from other threads are queued in
 * pendingTasks and run by the decode thread between reads. The paused flag is waited on under the
 * caller-supplied lock, which setPaused and resume notify to wake the loop. start must come before
 * setPaused, because setPaused starts the thread and the loop reads from the reader that start
 * creates. Reaching endTime or the end of the stream pauses the loop, counts down the attached
 * latch and calls onStop on the completion listener.
 */
package com.bravonex.app.release.codec;

import android.media.AudioTrack;
import android.os.Process;

import com.bravonex.amf.MediaReader;
import com.bravonex.app.release.preview.audio.AudioOutput;
import com.bravonex.app.release.codec.MediaDecodeController.FrameSync;
import com.bravonex.app.release.codec.DecodeWorker.ThreadCallback;
import com.bravonex.app.release.preview.util.AudioLatch;
import com.bravonex.baselib.config.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A DecodeWorker decoding audio track.
 *
 */

public class AudioDecoder implements DecodeWorker {

    private static final String TAG = AudioDecoder.class.getSimpleName();
    private static final String threadTag = TAG + "_AudioThread";
    private static final String bracketedThreadTag
            = "[" + threadTag + "]";
    private static final String seekTag = "[" + TAG + "_Seek]";

    // result codes of the reader's read calls
    private static final int CAUDIO_READER_ERR_NOMEM = -12;
    private static final int CAUDIO_READER_ERR_AGAIN = -11;
    private static final int CAUDIO_READER_ERR_INVALID = -22;
    private static final int CAUDIO_READER_ERR_EOF = -541478725;

    /**
     * Created by start and set to null by releaseCodec; getPosition returns 0 while it is null.
     */
    private MediaReader reader;
    /**
     * Supplied by the caller; the decode loop waits on it while paused, and setPaused and resume
     * notify it to wake the loop.
     */
    private Object lock;
    /**
     * Passed with every written buffer and counted down once the end is reached, which releases
     * any thread awaiting the latch.
     */
    private AudioLatch outputListener;
    /**
     * Written by caller threads in setPaused and resume and by the decode thread in queued tasks;
     * the wait loop reads it while holding lock.
     */
    private boolean paused = false;
    /**
     * Guarded by synchronizing on the queue itself; tasks run in insertion order when the decode
     * thread drains the queue.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Set by release; volatile so the loop sees it without holding lock.
     */
    protected volatile boolean stopped = false;
    private String path;
    private Thread thread;
    private final ThreadCallback completionListener;
    private long startTime;
    private long endTime;
    private long seekThreshold;
    private long maxSeekTime;
    private FrameSync audioCallback;
    private AudioOutput audioSink;
    /**
     * Direct buffer reused across reads; it is reallocated when the reader reports a larger buffer
     * size and is never shrunk.
     */
    private ByteBuffer pcmBuffer;

    /**
     * Create a new AudioDecoder with the given parameters.
     *
     * @param path               source file's full path string.
     * @param completionListener completion callback of this worker.
     * @param callback           audio time callback, nullable.
     * @param startTime          decode start time
     * @param endTime            decode end time
     * @param seekThreshold      the start time is sought to only when it lies beyond this time
     * @param maxSeekTime        upper bound of the start seek time
     * @param audioSink          audio sink to play the pcm buffer.
     * @param lock               threading syncing lock
     */
    public AudioDecoder(String path,
                 ThreadCallback completionListener,
                 FrameSync callback, long startTime, long endTime,
                 long seekThreshold, long maxSeekTime,
                 AudioOutput audioSink,
                 Object lock) {
        this.path = path;
        this.completionListener = completionListener;
        audioCallback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
        this.seekThreshold = seekThreshold;
        this.maxSeekTime = maxSeekTime;
        this.audioSink = audioSink;
        this.lock = lock;
    }

    @Override
    public void start() throws IOException {
        // A reader is always created, but the audio stream is opened and configured with the
        // sink's sample rate, channels, encoding, frame size and buffer size only when a sink
        // exists.
        reader = new MediaReader();
        if (audioSink != null) {
            reader.openAudio(path);
            reader.configureAudio(audioSink.getSampleRate(), audioSink.getChannels(),
                    audioSink.getEncoding(), audioSink.getFrameSize(),
                    audioSink.getBufferSize());
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // One decode thread per worker: a later call only changes the paused state.
        boolean newThread = this.thread == null;
        if (newThread) {
            this.thread = new Thread(this::runDecodeThread, threadTag);
        }
        if (!paused) {
            // The target is startTime clamped to the range 0 to endTime, then capped at
            // maxSeekTime. Example: startTime 2000, endTime 1000 and maxSeekTime 800 give seekTime
            // 1000 and clippedSeekTime 800; the threshold is compared with the uncapped 1000.
            long seekTime = Math.min(endTime, Math.max(startTime, 0L));
            long clippedSeekTime = Math.min(seekTime, maxSeekTime);
            // The seek runs on the calling thread before the decode thread is started, and is
            // queued to the decode thread afterwards, so it never competes with decodeLoop for the
            // reader. The sink is paused and flushed first so
            // buffered audio from the old position is not heard.
            if (seekTime > seekThreshold && audioSink != null) {
                Runnable seekTask = () -> {
                    synchronized (audioSink) {
                        audioSink.pause();
                        audioSink.flush();
                    }
                    skipToTime(clippedSeekTime);
                };
                if (newThread) {
                    seekTask.run();
                } else {
                    post(seekTask);
                }
            }
        }

        // The first call starts the thread; later calls only wake a loop that may be waiting on
        // lock for paused to clear.
        if (newThread) {
            this.thread.start();
        } else {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Runs the loop at audio priority and logs any exception. Whether the loop returned or threw,
     * it then releases the reader and calls onStart on the completion listener.
     */
    private void runDecodeThread() {
        try {
            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_AUDIO);
            decodeLoop();
        } catch (final Exception e) {
            Logger.d("audio decoding thread launched exception! " + e);
            e.printStackTrace();
        }
        releaseCodec();
        if (completionListener != null) {
            completionListener.onStart();
        }
    }

    @Override
    public void attachBuffer(AudioLatch buffer) {
        outputListener = buffer;
    }

    @Override
    public long getPosition() {
        // Called from other threads; returns 0 before start and after the reader is released.
        return reader != null ? reader.getAudioPosition() : 0L;
    }

    @Override
    public boolean isInState(Thread.State state) {
        // False before setPaused creates the thread and after release clears it.
        return thread != null && thread.getState() == state;
    }

    /**
     * Clears the paused flag, queues a task that restarts a paused sink, and wakes a loop waiting
     * on lock.
     */
    @Override
    public void resume() {
        // Because the sink restart is queued, it runs on the decode thread when the woken loop
        // drains the queue.
        post(this::flushSink);
        paused = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void flushSink() {
        // Only a paused sink is started again; a sink in any other state is left as it is.
        if (audioSink != null && audioSink.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            audioSink.play();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        // Because it is queued, the pause takes effect on the decode thread at its next drain, and
        // isPaused stays false until then.
        post(this::doPause);
    }

    private void doPause() {
        if (audioSink != null) {
            audioSink.pause();
        }
        // just reset when first paused
        if (!paused && audioCallback != null) {
            audioCallback.reset();
        }
        paused = true;
    }

    @Override
    public void seek(long us, boolean repaint) {
        synchronized (pendingTasks) {
            pendingTasks.offer(() -> doSeek(us));
        }
    }

    private void doSeek(long us) {
        // If playback was running, paused is held true for the skip and cleared afterwards, and
        // the sink is started again. A seek made while paused leaves both the flag and the sink
        // paused.
        boolean atfirst = !paused;
        if (atfirst) {
            paused = true;
        }
        if (audioSink != null) {
            synchronized (audioSink) {
                audioSink.pause();
                audioSink.flush();
            }
            // The reader's audio stream is opened only when a sink exists, so the skip is done
            // only in that case.
            skipToTime(us);
        }
        if (atfirst) {
            paused = false;
            if (audioSink != null) {
                audioSink.play();
            }
        }
    }

    @Override
    public void post(Runnable r) {
        synchronized (pendingTasks) {
            pendingTasks.offer(r);
        }
    }

    /**
     * Each pass drains queued tasks, blocks while paused, reads one PCM buffer, hands its position
     * to the frame sync and writes it to the sink. Interrupts during the wait are swallowed, so
     * the wait ends only when paused clears or stopped is set.
     */
    private boolean decodeLoop() {
        while (!stopped) {
            runPendingTasks();
            synchronized (lock) {
                // Tasks are drained again after every wake, so seeks posted while paused run
                // before playback continues.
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

            int bufferSize = reader.getAudioBufferSize();
            // Same growth rule as in skipToTime, which shares this buffer.
            if (pcmBuffer == null || pcmBuffer.capacity() < bufferSize) {
                pcmBuffer = ByteBuffer.allocateDirect(bufferSize);
            }
            int readed = reader.readAudio(pcmBuffer);
            final long time = reader.getAudioPosition();
            // A NOMEM result returns at once and skips the loop's own releaseCodec, leaving
            // runDecodeThread to release the reader. AGAIN and INVALID drop this pass and read
            // again.
            if (readed == CAUDIO_READER_ERR_NOMEM) {
                Logger.d("ENOMEM error!!! exit...");
                return true;
            } else if (readed == CAUDIO_READER_ERR_AGAIN || readed == CAUDIO_READER_ERR_INVALID) {
                Logger.d("audio decoding error, code = " + readed + ", try again...");
                continue;
            }

            // pcmBuffer was allocated just above, so this check only skips the sync for a
            // zero-capacity buffer.
            if (pcmBuffer != null && pcmBuffer.capacity() != 0) {
                if (audioCallback != null) {
                    audioCallback.waitForFrame(time);
                }
            }

            if (audioSink != null) {
                // The bytes are copied into a new array of bufferSize bytes taken from index 0 of
                // the direct buffer.
                audioSink.writeSamples(
                        copyBytes(pcmBuffer, 0, bufferSize),
                        bufferSize, time, outputListener);
            }

            // The buffer from this read has already been written. Example: with endTime 5000, a
            // position of 5000 continues and 5001 ends. Ending sets paused, so the next pass
            // blocks until setPaused or resume.
            if (readed == CAUDIO_READER_ERR_EOF || time > endTime) {
                if (outputListener != null) {
                    outputListener.countDown();
                }
                reader.flushAudio();
                if (audioSink != null) {
                    synchronized (audioSink) {
                        audioSink.flush();
                    }
                }
                paused = true;
                if (audioCallback != null) {
                    audioCallback.flush();
                }
                if (completionListener != null) {
                    completionListener.onStop();
                }
            }
        }
        releaseCodec();
        return true;
    }

    /**
     * Copies length bytes starting at start into a new array, then rewinds src so its position is
     * 0 again for the next read.
     */
    private byte[] copyBytes(ByteBuffer src, int start, int length) {
        byte[] copy = new byte[length];
        ((Buffer) src).rewind();
        ((Buffer) src).position(start);
        for (int i = 0; i < length; ++i) {
            copy[i] = src.get();
        }
        ((Buffer) src).rewind();
        return copy;
    }

    /**
     * Flushes and seeks the reader, then reads until the position moves off its pre-seek value,
     * retrying AGAIN results. It then keeps reading until a positive read lands at or past time,
     * or until EOF. The landing position and the eof flag go to the frame sync. It runs on the
     * setPaused caller before the thread starts, and on the decode thread otherwise.
     */
    private void skipToTime(long time) {
        long previous = reader.getAudioPosition();
        reader.flushAudio();
        reader.seekAudio(time);
        int bufferSize = reader.getAudioBufferSize();
        if (pcmBuffer == null || pcmBuffer.capacity() < bufferSize) {
            pcmBuffer = ByteBuffer.allocateDirect(bufferSize);
        }
        int read = reader.readAudio(pcmBuffer);
        long current = reader.getAudioPosition();
        // Example: a position of 1200 before a seek to 5000 keeps this loop reading while 1200 is
        // still reported, unless EOF arrives first.
        while (read == CAUDIO_READER_ERR_AGAIN
                || (current == previous && read != CAUDIO_READER_ERR_EOF)) {
            read = reader.readAudio(pcmBuffer);
            current = reader.getAudioPosition();
        }

        // Any other negative code ends the skip without notifying the frame sync.
        if (read != CAUDIO_READER_ERR_EOF && read < 0) {
            Logger.d(seekTag + "encounter error while audio decoding! " +
                    "code = " + read);
            return;
        }

        // read on until the target time or the end of the stream is reached
        long last = time;
        boolean eof = false;
        boolean exit = false;
        long position = 0;
        while (!exit) {
            if (read == CAUDIO_READER_ERR_EOF) {
                eof = true;
                // At EOF the last non-negative position seen is reported, or time itself if none
                // was seen.
                position = last;
                exit = true;
            } else if (current >= time && read > 0) {
                // Example: target 3000 with a positive read at 3200 reports 3200; a zero-byte read
                // at 3200 keeps reading.
                position = current;
                exit = true;
            } else if (current >= 0) {
                last = current;
            }
            read = reader.readAudio(pcmBuffer);
            current = reader.getAudioPosition();
        }

        if (audioCallback != null) {
            audioCallback.seek(position, eof);
        }
    }

    /**
     * Runs while holding the queue's monitor, so post and seek calls from other threads wait until
     * the batch finishes, and their tasks run in the next drain.
     */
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
            // Cleared so isInState reports false from now on.
            thread = null;
        } else {
            releaseCodec();
        }
    }

    private void releaseCodec() {
        // Synchronized on this, and the reader is nulled after release, so a second call from the
        // other thread finds null and does nothing.
        synchronized (this) {
            audioSink = null;
            if (reader != null) {
                reader.releaseAudio();
                reader = null;
            }
        }
    }
}
