/*
 * Shows a one-button alert whose message embeds the given error code, doing nothing when there is
 * no context or the activity is already finishing.
 */
package com.bravonex.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.bravonex.app.R;

/**
 * Tells the user that an operation failed, with its error code for support.
 */
public final class ErrorDialogHelper {

    private ErrorDialogHelper() {
    }

    public static void show(Context context, int code) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // The positive button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.error_dialog_message, code))
                .setPositiveButton(R.string.video_trim_confirm, null)
                .show();
    }
}
