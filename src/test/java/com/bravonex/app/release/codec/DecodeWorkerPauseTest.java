/*
 * Drives one AudioDecoder through pause and resume, and reads its state from the thread itself
 * rather than only from its flag. waitFor polls a condition, and decodeThreads counts live threads
 * by name across the JVM. The test starts the worker, parks it, wakes it and parks it again. It
 * then toggles setPaused to check that no second thread appears, and ends with release.
 */
package com.bravonex.app.release.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A decode worker parks on pause() and runs again on resume(); setPaused never starts a second
 * decode thread on the same worker.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeWorkerPauseTest {

    /**
     * Polls up to 300 times with a 5 ms sleep, about 1.5 s in all. It then checks once more after
     * the last sleep, so a condition that turns true late still counts.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    /**
     * Counts every live thread named AudioDecoder_AudioThread in the whole JVM, so any other live
     * worker with that name would raise the count too.
     */
    private static int decodeThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().equals("AudioDecoder_AudioThread")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void pauseParksTheWorkerAndResumeRunsItAgain() throws Exception {
        Object lock = new Object();
        // no sink and no source: the loop runs (reads fail and are retried) until it is parked
        AudioDecoder worker = new AudioDecoder("/no/such/file.mp4", null, null, 0, Long.MAX_VALUE, 0, Long.MAX_VALUE, null, lock);
        worker.start();
        // The parked state is proven by the thread state WAITING, because isPaused can already be
        // true before the loop has actually stopped to wait.
        worker.setPaused(true);
        assertTrue("starts parked", waitFor(() -> worker.isInState(Thread.State.WAITING)));
        assertTrue(worker.isPaused());

        worker.resume();
        assertFalse("resume clears the paused state", worker.isPaused());
        assertTrue("and wakes the parked loop", waitFor(() -> !worker.isInState(Thread.State.WAITING)));

        worker.pause();
        assertTrue("pause parks the running loop", waitFor(() -> worker.isInState(Thread.State.WAITING)));
        assertTrue(worker.isPaused());

        // Clearing and setting the flag back to back must reuse the worker's existing thread; the
        // count of 1 shows this toggle started no second decode thread.
        worker.setPaused(false);
        worker.setPaused(true);
        assertEquals("one decode thread per worker", 1, decodeThreads());

        // resume is called after release, so the test also runs a wake-up on a released worker,
        // without asserting anything about it.
        worker.release();
        worker.resume();
    }
}
