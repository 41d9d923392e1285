/*
 * Process-wide queue that decides which registered dialog may appear by asking listeners in
 * ascending type order. register inserts each type once and keeps the nodes sorted; showNext
 * offers the turn to each listener until one accepts, while showType offers it only to listeners
 * of one type. A type passed to setSavedType becomes pending and is retried by showPending or
 * resume until showType succeeds.
 */
package com.bravonex.app.manager;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.WindowManager;

import com.bravonex.baselib.config.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialogQueue {

    private static DialogQueue instance;
    /**
     * Holds the answer of the most recently consulted listener.
     */
    private boolean allowed = false;
    private boolean paused = false;
    /**
     * Marks registered types with 1; get returns 0 for an unregistered type, which is what the
     * duplicate check in register relies on.
     */
    private SparseIntArray registeredTypes = new SparseIntArray(100);
    private List<DialogNode> nodes = new ArrayList<>(100);

    public static DialogQueue getInstance() {
        if (instance == null) {
            instance = new DialogQueue();
        }
        return instance;
    }

    /**
     * Example: with types [2, 5], registering 3 inserts it before 5, giving [2, 3, 5], while
     * registering 7 passes the loop and is appended because 7 > 5. A repeated type is ignored.
     */
    public void register(int type, AllowToShowListener listener) {
        AppLogger.log("registerListener, dialog type : " + type);
        if (registeredTypes.get(type) != 0) {
            AppLogger.log("dialog type not exists or already been set");
            return;
        }

        // nodes are kept sorted by ascending type
        int size = nodes.size();
        // An empty list takes the node at index 0; the loop then does not run and temp stays null,
        // so nothing else is added.
        if (size == 0) {
            registeredTypes.put(type, 1);
            nodes.add(0, new DialogNode(type, listener));
        }

        DialogNode temp = null;
        for (int i = 0; i < size; i++) {
            temp = nodes.get(i);
            if (type < temp.type) {
                registeredTypes.put(type, 1);
                nodes.add(i, new DialogNode(type, listener));
                break;
            }
        }

        if (temp != null && type > temp.type) {
            registeredTypes.put(type, 1);
            nodes.add(size, new DialogNode(type, listener));
        }
    }

    public void resume() {
        showPending();
    }

    public void showNext(WeakReference<Activity> activityRef) {
        DialogNode node = null;
        int size = nodes.size();
        try {

            for (int i = 0; i < size; i++) {
                // The activity is re-read on each pass, and the walk stops as soon as a live
                // activity is finishing.
                Activity activity = activityRef.get();
                if (activity == null || !activity.isFinishing()) {
                    node = nodes.get(i);
                    // A listener returns true to claim the turn; a BadTokenException thrown by a
                    // listener ends the walk and is logged together with that node's type.
                    allowed = node.listener.onAllowToShow();
                    if (allowed) {
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (WindowManager.BadTokenException e) {
            if (node != null) {
                AppLogger.logError(
                        new Throwable("WindowManager.BadTokenException node = " + node.type
                                + ", error = " + e.getMessage()));
            } else {
                AppLogger.logError(new Throwable("WindowManager.BadTokenException error = " + e.getMessage()));
            }
        }
    }

    public void showType(int type) {
        if (paused) return;
        DialogNode node = null;
        int size = nodes.size();
        try {

            for (int i = 0; i < size; i++) {
                node = nodes.get(i);
                if (node.type == type) {
                    // Success clears pendingType, so showPending stops retrying it.
                    allowed = node.listener.onAllowToShow();
                    if (allowed) {
                        pendingType = 0;
                        break;
                    }
                }
            }
        } catch (WindowManager.BadTokenException e) {
            if (node != null) {
                AppLogger.logError(
                        new Throwable("WindowManager.BadTokenException node = " + node.type
                                + ", error = " + e.getMessage()));
            } else {
                AppLogger.logError(new Throwable("WindowManager.BadTokenException error = " + e.getMessage()));
            }
        }
    }

    /**
     * Static, so the pending and saved types survive reset and carry over to the next instance.
     */
    private static int pendingType;
    private static int savedType;
    public int getPendingType() {
        return pendingType;
    }
    public void showPending() {
        if (paused) return;
        int pending = pendingType;
        if (pending != 0) {
            showType(pending);
        }
    }
    public void setSavedType(int savedType) {
        DialogQueue.savedType = savedType;
        // The saved type is the one showPending retries.
        DialogQueue.pendingType = savedType;
    }

    /**
     * The lists are set to null, so this instance must not be used afterwards; getInstance builds
     * a fresh one.
     */
    public void reset() {
        registeredTypes.clear();
        registeredTypes = null;
        nodes.clear();
        nodes = null;
        instance = null;
    }

    public interface AllowToShowListener {
        boolean onAllowToShow();
    }

    private static class DialogNode {

        private int type;
        private AllowToShowListener listener;

        public DialogNode(int type, AllowToShowListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }
}
