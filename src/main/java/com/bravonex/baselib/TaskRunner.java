package com.bravonex.baselib;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs short jobs (e.g. reading a resource list from disk) one after another on a background
 * thread; a job that has not started yet can be cancelled.
 */
public class TaskRunner {
    private static volatile TaskRunner instance;

    private final Handler handler;

    private TaskRunner() {
        HandlerThread thread = new HandlerThread("TaskRunner");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (TaskRunner.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        if (task != null) {
            handler.post(task);
        }
    }

    /** Drops the task if it is still waiting to run. */
    public void cancel(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
