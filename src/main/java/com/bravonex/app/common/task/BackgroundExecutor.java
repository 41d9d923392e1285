/*
 * Runs jobs on a fixed pool of two daemon threads, so at most two run at once while the rest wait
 * in the pool's queue.
 */
package com.bravonex.app.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small pool for short background jobs (file checks, reports).
 */
public class BackgroundExecutor {
    private static final AtomicInteger count = new AtomicInteger();
    private static final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Names threads background-1, background-2 and so on; as daemon threads they do not
            // keep the process alive.
            Thread t = new Thread(r, "background-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
