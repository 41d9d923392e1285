package com.bravonex.app.release;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The UI side of a save: delivers the save tasks' messages on the main thread to the host.
 * Codes: 2 size search finished, 5 file written and scanned, 7 error (arg1 the error code),
 * 15 progress closed, 28 mask applied; progress comes as {@link #MSG_PROGRESS}.
 */
public class ProgressHandler extends Handler {

    public static final int MSG_PROGRESS = 100;
    public static final int MSG_DIALOG = 101;

    public interface Callback {
        void onSaveMessage(Message msg);

        void onSaveProgress(int percent, int step);

        void onSaveDialog(int id);
    }

    private final Callback callback;

    public ProgressHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    /** Progress of the save in percent, and its step. */
    public void update(int percent, int step) {
        sendMessage(obtainMessage(MSG_PROGRESS, percent, step));
    }

    /** Asks the host to show a dialog (146: out of memory). */
    public void showDialog(int id) {
        sendMessage(obtainMessage(MSG_DIALOG, id, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback == null) {
            return;
        }
        if (msg.what == MSG_PROGRESS) {
            callback.onSaveProgress(msg.arg1, msg.arg2);
        } else if (msg.what == MSG_DIALOG) {
            callback.onSaveDialog(msg.arg1);
        } else {
            callback.onSaveMessage(msg);
        }
    }
}
