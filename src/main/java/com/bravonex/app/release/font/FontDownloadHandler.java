/*
 * Acts as the UI-side dispatch point for font downloads. Request messages go to a DownloadManager;
 * pending, status and error messages become FontItem and view updates or calls on the
 * FontSelectionListener. The listener is held weakly and copied into a strong field on each
 * message, and once it is gone or release has been called, incoming messages are dropped. Tasks
 * receive a weak reference to this handler so they can post back without keeping it alive.
 */
package com.bravonex.app.release.font;

import android.os.Message;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.cloudlib.BaseHandler;

import java.lang.ref.WeakReference;

public class FontDownloadHandler extends BaseHandler {

    protected WeakReference<FontSelectionListener> listenerRef;
    private FontSelectionListener listener;
    private DownloadManager taskManager;
    private boolean released = false;
    /**
     * Created once and handed to every submitted task, so all of them share the same weak
     * reference.
     */
    private WeakReference<FontDownloadHandler> selfRef = new WeakReference<>(this);

    public FontDownloadHandler(FontSelectionListener listener) {
        super(TheApplication.getAppContext());
        listenerRef = new WeakReference<>(listener);
        taskManager = new DownloadManager();
    }

    /**
     * Only sets the flag and clears the strong listener; running downloads are not cancelled here,
     * which takes message 8999.
     */
    public void release() {
        if (!released) {
            released = true;
            listener = null;
        }
    }

    public boolean isReleased() {
        return released;
    }

    private void handleStartDownload(Message msg) {
        if (msg.obj instanceof DownloadRequest) {
            taskManager.submit(selfRef, (DownloadRequest) msg.obj);
        }
    }

    private void handleDownloadFinished(Message msg) {
        if (msg.obj instanceof DownloadEvent) {
            DownloadEvent event = (DownloadEvent) msg.obj;
            // Only code 178 marks the item as pending: progress 1 is the same floor that
            // onProgressUpdate applies.
            if (event.code == 178) {
                // Update font item
                if (event.payload instanceof FontItem) {
                    FontItem font = (FontItem) event.payload;
                    if (font != null) {
                        font.setProgress(1);
                        if (font.getViewHolder() != null) {
                            font.getViewHolder().showPending();
                        }
                    }
                }
            }
        }
    }

    private void handleDownloadStatus(Message msg) {
        if (msg.obj instanceof DownloadStatusEvent) {
            DownloadStatusEvent event = (DownloadStatusEvent) msg.obj;
            if (listener == null) {
                return;
            }
            // The listener sees every status event first; the switch below only adds a server font
            // refresh or an error report.
            listener.onDownloadEvent((DownloadStatusEvent) msg.obj);
            switch (event.code) {
                case 176:
                    if (event.success) {
                        if (event.payload instanceof FontItem) {
                            listener.refreshServerFonts();
                        }
                    }
                    break;
                // For download results, success refreshes the server font list and failure goes to
                // onFontError with code 4356.
                case 178:
                    if (event.success) {
                        // Switch to the new font
                        if (event.payload instanceof FontItem) {
                            listener.refreshServerFonts();
                        }
                    } else {
                        // Download failed event.
                        dispatchResult(4356, event.payload);
                    }
                    break;
                case 177:
                    if (!event.success) {
                        if (event.payload instanceof FontItem) {
                            listener.refreshServerFonts();
                        }
                    }
                    break;
            }
        }
    }

    private void dispatchResult(int what, Object object) {
        if (listener == null) {
            return;
        }
        listener.onFontError(object, what);
    }

    @Override
    public void processMessage(Message msg) {
        // Cancel all running downloads
        if (msg.what == 8999) {
            // Handled before the listener check, so downloads can still be cancelled after release
            // or after the listener is gone.
            taskManager.cancelAll();
            return;
        }
        // The helper methods below read this field, so it has to be refreshed from the weak
        // reference before they run.
        listener = listenerRef.get();
        if (listener == null || released) {
            // Drops queued messages of the same kind and clears obj so this message no longer
            // holds the payload.
            removeMessages(msg.what);
            msg.obj = null;
            return;
        }
        switch (msg.what) {
            case 8976:
                handleStartDownload(msg);
                break;
            case 8977:
                handleDownloadFinished(msg);
                break;
            case 8978:
                handleDownloadStatus(msg);
                break;
            // The four precondition failure codes posted by FontDownloadTask go straight to
            // onFontError, with the font as payload.
            case 12544:
            case 12545:
            case 12546:
            case 12547:
                dispatchResult(msg.what, msg.obj);
                break;
        }
    }
}
