/*
 * Static helpers for the login screens: they carry a serial id in a Bundle, broadcast a cancel,
 * swap fragments in the host container and show two one-button error dialogs. createSerialBundle
 * and getSerialId share one key, so an id written into launch extras can be read back from the
 * receiving Intent.
 */
package com.bravonex.app.sns.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravonex.app.R;
import com.bravonex.baselib.common.TheApplication;

public class LoginHelper {

    private static String serialIdKey = "login_event_serial_id";

    public static Bundle createSerialBundle(long serialId) {
        // Zero means no serial id, so no Bundle is built and null is returned.
        if (serialId == 0) {
            return null;
        }
        Bundle b = new Bundle();
        b.putLong(serialIdKey, serialId);
        return b;
    }

    static long getSerialId(Intent in) {
        if (in != null) {
            // Yields 0 both for a null Intent and for one without the key, the same value
            // createSerialBundle treats as no id.
            return in.getLongExtra(serialIdKey, 0);
        }
        return 0;
    }


    static void sendLoginCancelBroadcast() {
        Intent intent = new Intent("action_login_cancel");
        LocalBroadcastManager.getInstance(TheApplication.getApplication()).sendBroadcast(intent);
    }

    static void showFragment(FragmentActivity act, Fragment fragment) {
        // Skipped when either argument is null or the activity is finishing.
        if (act == null || fragment == null || act.isFinishing()) {
            return;
        }
        FragmentManager fm = act.getSupportFragmentManager();
        // Replaces the contents of fragment_container, tagged with the fragment's simple class
        // name, and adds the swap to the back stack so Back restores the previous fragment.
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        fm.beginTransaction().replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    static void showAccountNotExistDialog(FragmentActivity activity, CharSequence title) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(R.string.the_account_not_exist);
        // The only button dismisses the dialog; nothing else follows.
        builder.setPositiveButton(R.string.intl_pg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    static void showEmailFormatErrorDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.sns_error_email_format);
        builder.setPositiveButton(R.string.sns_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
