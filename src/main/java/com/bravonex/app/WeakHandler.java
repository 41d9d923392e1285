package com.bravonex.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 *   Handler that holds its callback by weak reference
 *
 */

public class WeakHandler extends Handler {

    /**
     * Weak so that pending messages do not keep the callback, or whatever owns it, from being
     * collected.
     */
    private WeakReference<MessageCallback> targetRef;

    public WeakHandler(MessageCallback target) {
        targetRef = new WeakReference<MessageCallback>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the callback has been collected; the message is then dropped.
        MessageCallback target = targetRef.get();
        // only messages with what == 4656 are forwarded to a still valid target
        if (target != null && !target.isInvalid() && msg.what == 4656) {
            target.onMessage(msg);
        }
    }

}
