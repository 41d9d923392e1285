/*
 * Shows an empty layout under a modal alert that tells the user something went wrong. The dialog's
 * one button dismisses it and finishes the activity.
 */
package com.bravonex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * use this to show fatal error, such as native lib error
 */
public class FatalErrorActivity extends  Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_layout);

        showFatalErrorDialog();
    }

    private void showFatalErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.native_lib_error_dialog_title);
        builder.setMessage("Oops! Something went wrong, please restart your phone.");
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog == null) {
                    return;
                }

                dialog.dismiss();

                finish();
            }
        });
        // When not cancelable, back presses and outside touches leave the dialog up, so the
        // activity ends through the button's finish() call.
        builder.setCancelable(false);
        builder.show();
    }
}
