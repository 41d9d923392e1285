package com.bravonex.cloudlib.template.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravonex.cloudlib.template.TemplateResource;

import java.lang.ref.WeakReference;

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
    private WeakReference<Activity> host;

    public TemplateLoader(Listener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    /**
     * A loader for a screen: a pick-photos request for a template is answered with a
     * TemplateEvent carrying its TemplateResource, an unlock with one carrying the template.
     */
    public TemplateLoader(final TemplateListener templateListener) {
        this(new Listener() {
            @Override
            public void onRequest(TemplateLoadRequest request) {
                Object data = request.action == TemplateLoadRequest.ACTION_PICK_PHOTOS
                        ? new TemplateResource(request.templateInfo, null) : request.templateInfo;
                templateListener.onTemplateEvent(new TemplateEvent(request.action, request.templateInfo != null, data));
            }
        });
    }

    /** Ties the loader to the screen: requests arriving after it finished are dropped. */
    public void attach(Activity activity) {
        host = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = host == null ? null : host.get();
        if (host != null && (activity == null || activity.isFinishing())) {
            return;
        }
        if (msg.what == MSG_REQUEST && msg.obj instanceof TemplateLoadRequest && listener != null) {
            listener.onRequest((TemplateLoadRequest) msg.obj);
        }
    }
}
