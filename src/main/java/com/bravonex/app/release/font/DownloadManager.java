package com.bravonex.app.release.font;

import android.os.Handler;
import android.os.Message;

import com.bravonex.baselib.common.CustomAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A Download Manager to manager all the downloads
 */
public class DownloadManager {
    /**
     * Keyed by request equality, meaning type plus font file name. Access is not synchronized.
     */
    private Map<DownloadRequest, FontDownloadTask> tasks = new HashMap<DownloadRequest, FontDownloadTask>();

    public DownloadManager() {
    }

    public void submit(WeakReference<FontDownloadHandler> handlerRef, DownloadRequest request) {
        FontDownloadTask task = tasks.get(request);
        // A download for a key whose task has not finished is ignored. Other types always cancel
        // the existing task for that key and start again.
        if (request.type == 178) {
            if (task != null && task.getStatus() != CustomAsyncTask.Status.FINISHED) {
                return; // Task is running, skip.
            }
        }
        if (task != null) task.cancelDownload();
        // When there is a task finished or pending, we do remove it and prepare a new one.
        tasks.remove(request);
        // Adds to running list
        task = new FontDownloadTask(handlerRef);
        task.executeOnExecutor(CustomAsyncTask.EXECUTOR_SHAPE, request);

        tasks.put(request, task);
        // Update UI
        FontDownloadHandler handler = handlerRef.get();
        // Posts 8977 so the row shows pending at once. This is skipped when the font is null or
        // the handler is released.
        if (handler != null && !handler.isReleased()) {
            if (null != request.font)
                postMessage(handler, 8977,
                        DownloadEvent.create(request.font, 178));
        }
    }

    private void postMessage(Handler handler, int what, Object payload) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = payload;
            handler.sendMessage(message);
        }
    }

    /**
     * Cancel all the downloads
     */
    public void cancelAll() {
        if (null != tasks) {
            for (FontDownloadTask task : tasks.values()) {
                if (task != null && !task.isCancelled()) task.cancelDownload();
            }
            // Cleared after cancelling, so later submits start fresh tasks.
            tasks.clear();
        }
    }
}
