/*
 * Translates each incoming Message's what code into one call on a MessageListener. Some callbacks
 * get the Message and others take no arguments. The listener is reached through a WeakReference
 * that is read once per message, so the handler does not keep it alive. Once the listener is
 * collected or cancel has been called, incoming messages are silently ignored, and codes with no
 * case go to the base Handler.
 */
package com.bravonex.app.release;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// Handler that forwards messages to a weakly referenced listener until it is cancelled.
public final class WeakCallbackHandler extends Handler {

    /**
     * Implementers must provide all 24 methods, and each one is reached from exactly one what code
     * in handleMessage.
     */
    public interface MessageListener {
        void onStartMessage(Message msg);
        void onProgressMessage(Message progress);
        void onResultMessage(Message result);
        void onErrorMessage(Message error);
        void onCancelMessage(Message cancel);
        void onPauseMessage(Message pause);
        void onResume();
        void onResumeMessage(Message resume);
        void onStopMessage(Message stop);
        void onFinish();
        void onFinishMessage(Message finish);
        void onReset();
        void onResetMessage(Message reset);
        void onClear();
        void onClearMessage(Message clear);
        void onRefresh();
        void onRefreshMessage(Message refresh);
        void onUpdate();
        void onUpdateMessage(Message update);
        void onSaveMessage(Message save);
        void onLoad();
        void onDone();
        void onShow();
        void onHide();
    }

    /**
     * A one-way flag: nothing sets it back to false, so a cancelled handler stays silent for good.
     */
    private boolean cancelled;
    /**
     * The only link to the listener, so the listener can be garbage-collected while messages are
     * still queued.
     */
    private WeakReference<MessageListener> targetRef;

    public WeakCallbackHandler(MessageListener target) {
        targetRef = new WeakReference<>(target);
        cancelled = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Reading the reference once into a local keeps the listener reachable for the rest of
        // this dispatch.
        final MessageListener listener = targetRef.get();
        // Ignored messages are not passed to the base handler either.
        if (listener == null || cancelled) {
            return;
        }

        // The codes are not contiguous: values below 4, 8 to 10, 29 and anything above 31 fall to
        // the default case.
        switch (msg.what) {
            case 4:
                listener.onStartMessage(msg);
                break;
            case 5:
                listener.onResume();
                break;
            case 6:
                listener.onFinish();
                break;
            case 7:
                listener.onReset();
                break;
            case 11:
                listener.onProgressMessage(msg);
                break;
            case 12:
                listener.onResultMessage(msg);
                break;
            case 13:
                listener.onErrorMessage(msg);
                break;
            case 14:
                listener.onClear();
                break;
            case 15:
                listener.onPauseMessage(msg);
                break;
            case 16:
                listener.onResumeMessage(msg);
                break;
            case 17:
                listener.onFinishMessage(msg);
                break;
            case 18:
                listener.onRefresh();
                break;
            case 19:
                listener.onCancelMessage(msg);
                break;
            case 20:
                listener.onUpdate();
                break;
            case 21:
                listener.onResetMessage(msg);
                break;
            case 22:
                listener.onClearMessage(msg);
                break;
            case 23:
                listener.onUpdateMessage(msg);
                break;
            case 24:
                listener.onLoad();
                break;
            case 25:
                listener.onStopMessage(msg);
                break;
            case 26:
                listener.onDone();
                break;
            case 27:
                listener.onRefreshMessage(msg);
                break;
            case 28:
                listener.onSaveMessage(msg);
                break;
            case 30:
                listener.onHide();
                break;
            case 31:
                listener.onShow();
                break;
            // The base Handler.handleMessage does nothing, so unknown codes have no effect.
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Messages already queued are not removed; they still arrive in handleMessage and are ignored
     * there.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
