/*
 * Contract for a decoder that runs on its own thread and is started, paused, resumed, seeked,
 * queried for position and released by its owner. DecodeListener and ThreadCallback carry worker
 * events back, and attachBuffer shares one AudioLatch between workers.
 */
package com.bravonex.app.release.codec;

import com.bravonex.app.release.preview.util.AudioLatch;

import java.io.IOException;

/**
 * Decode related worker
 */
public interface DecodeWorker {

    interface DecodeListener {
        void onReady();
        void onPause();
        void onResume();
        void onSeek(long timeUs, boolean doResume);
        boolean isFinished();
        void onPosition(long timeUs);
    }

    interface ThreadCallback {
        void onStart();
        void onStop();
    }

    void start() throws IOException;

    void setPaused(boolean paused);

    boolean isPaused();

    boolean isInState(Thread.State state);

    void seek(long timeUs, boolean doResume);

    void pause();

    void resume();

    long getPosition();

    void attachBuffer(AudioLatch frameBuffer);

    void post(Runnable runnable);

    void release();

}
