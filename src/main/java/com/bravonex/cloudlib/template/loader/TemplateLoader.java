package com.bravonex.cloudlib.template.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Drives a template's download and use: requests arrive as messages (what MSG_REQUEST, obj a
 * TemplateLoadRequest) on the main thread and go to the listener.
 */
public class TemplateLoader extends Handler {
    public static final int MSG_REQUEST = 8977;

    public interface Listener {
        void onRequest(TemplateLoadRequest request);
    }

    private final Listener listener;

    public TemplateLoader(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REQUEST && msg.obj instanceof TemplateLoadRequest && listener != null) {
            listener.onRequest((TemplateLoadRequest) msg.obj);
        }
    }
}
