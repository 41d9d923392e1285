package com.bravonex.app.release.preview.util;

/**
 * The gate between the audio and the video worker: the video worker waits on it before showing a
 * frame until the audio is flowing. The audio output opens it with signal() once it has written
 * samples; a pause counts it down so a waiting video worker is let through.
 */
public class AudioLatch {
    private int count;

    public AudioLatch(int count) {
        this.count = Math.max(0, count);
    }

    /** Blocks while the gate is closed. */
    public synchronized void await() throws InterruptedException {
        while (count > 0) {
            wait();
        }
    }

    public synchronized void countDown() {
        if (count > 0) {
            count--;
            if (count == 0) {
                notifyAll();
            }
        }
    }

    /** Opens the gate at once. */
    public synchronized void signal() {
        count = 0;
        notifyAll();
    }

    public synchronized long getCount() {
        return count;
    }
}
