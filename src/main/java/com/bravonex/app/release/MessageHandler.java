/*
 * Routes Android Messages by their what code to the matching Listener callback. The listener is
 * held through a WeakReference, so this handler does not keep it reachable. A message is dropped
 * when its code is not listed or the listener has already been collected.
 */
package com.bravonex.app.release;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced listener.
 */
public final class MessageHandler extends Handler {

    /**
     * Weak reference, so a queued message does not keep the listener alive.
     */
    private WeakReference<Listener> listener;

    public MessageHandler(Listener listener) {
        this.listener = new WeakReference<>(listener);

    }

    @Override
    public void handleMessage(Message msg) {
        // Once the listener has been garbage-collected, every later message is silently discarded.
        if (null == listener || null == listener.get()) {
            return;
        }

        Listener realListenr = listener.get();
        // Unlisted codes fall to the default branch and are ignored.
        switch (msg.what) {
            case 8: {
                realListenr.onResult(msg);
                break;
            }
            case 0: {
                realListenr.onUpdate(msg);
                break;
            }
            case 1: {
                realListenr.onFinish();
                break;
            }
            case 702: {
                realListenr.onCancel();
                break;
            }
            case 700: {
                realListenr.onProgress(msg);
                break;
            }
            case 701: {
                realListenr.onError2(msg);
                break;
            }
            case 800: {
                realListenr.onComplete2(msg);
                break;
            }
            default:
                break;
        }
    }

    public interface Listener {

        void onUpdate(Message msg);

        void onFinish();

        void onCancel();

        void onProgress(Message msg);

        void onError2(Message msg);

        void onComplete2(Message msg);

        void onResult(Message msg);

    }

}
