/*
 * Holds the status of one share flow as a lazily created, process-wide instance. A random id and a
 * creation time are fixed at construction. Callers set the started, done, cancelled and shown
 * flags and a result code.
 */
package com.bravonex.app.cloud.share.newshare;

import java.util.UUID;

public class ShareSession {

    private static ShareSession instance;

    private UUID sessionId;
    private long createdAt;
    private boolean done;
    private boolean started;
    private boolean shown;
    private boolean cancelled;
    private long startTime;
    private int resultCode;

    public ShareSession() {
        sessionId = UUID.randomUUID();
        createdAt = System.currentTimeMillis();
    }

    /**
     * 返回当前的分享会话。
     */
    public static synchronized ShareSession getInstance() {
        if (instance == null) {
            instance = new ShareSession();
        }
        return instance;
    }

    /**
     * Only drops the shared reference. The next getInstance builds a new session with a fresh id
     * and clock, while holders of the old object keep using it.
     */
    synchronized void reset() {
        synchronized (ShareSession.class) {
            instance = null;
        }
    }

    /**
     * Measured from construction, not from start().
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - createdAt;
    }

    public void start() {
        started = true;
        startTime = System.currentTimeMillis();
    }

    public boolean isStarted() {
        return started;
    }

    public void markDone() {
        done = true;
    }

    public void markCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void markShown() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
