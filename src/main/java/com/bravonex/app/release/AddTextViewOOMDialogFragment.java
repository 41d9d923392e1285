/*
 * Shows a one-button alert telling the user the entered text is too long. Creation is logged
 * through BugReporter, and both the button and cancelling just dismiss the dialog.
 */
package com.bravonex.app.release;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravonex.app.R;
import com.bravonex.app.common.BugReporter;

public class AddTextViewOOMDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    BugReporter.log("AddTextViewOOMDialogFragment/onCreateDialog");
    // The dialog is built in onCreateDialog so that DialogFragment owns it and can recreate it,
    // for example after rotation.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.tip);
    builder.setMessage(R.string.input_text_too_long);
    builder.setPositiveButton(
        R.string.quite_before_save_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }

        });
    builder.setOnCancelListener(
        new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
          }

        });
    return builder.create();
  }
}
