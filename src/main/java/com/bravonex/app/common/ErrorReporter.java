package com.bravonex.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravonex.app.R;
import com.bravonex.baselib.config.AppLogger;

/**
 * Tells the user that the app's own resources could not be loaded (a damaged install) and asks
 * for a reinstall. report() also logs the failure.
 */
public class ErrorReporter {
    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void report() {
        AppLogger.log("[ErrorReporter] app resources could not be loaded in "
                + (context == null ? "null" : context.getClass().getName()));
        show();
    }

    /** Shows the notice; when the context is an activity, closing the notice finishes it. */
    public void show() {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_reporter_title)
                .setMessage(R.string.error_reporter_content)
                .setCancelable(false)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
