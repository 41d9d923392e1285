/*
 * Starts the TrackSelector activity for a result, skipping a missing or finishing activity, and
 * runs an optional callback just before the start.
 */
package com.bravonex.app.manager;

import android.app.Activity;
import android.content.Intent;

import com.bravonex.app.video.TrackSelector;

public class TrackSelectorLauncher {

    public static void launch(Activity activity, BeforeLaunchCallback callback, int requestCode) {
        if (activity == null || activity.isFinishing()) return;
        startTrackSelector(activity, callback, requestCode);
    }

    private static void startTrackSelector(Activity activity,
                                           BeforeLaunchCallback callback,
                                           int requestCode) {
        // The callback runs synchronously before startActivityForResult; a null callback is
        // allowed.
        if (callback != null) {
            callback.onBeforeLaunch();
        }
        // The result returns to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(activity, TrackSelector.class), requestCode);
    }

    public interface BeforeLaunchCallback {
        void onBeforeLaunch();
    }
}
