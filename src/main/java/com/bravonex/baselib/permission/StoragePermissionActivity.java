/*
 * Runs a round trip for the storage permission. start() launches this activity under the caller's
 * request code with an extras bundle. onCreate either finishes at once when PermissionChecker
 * already allows writing, or shows the system storage prompt. onRequestPermissionsResult turns the
 * answer into a result code. finishWith is the single exit, and it copies the start() bundle into
 * the result data so the caller gets its own values back.
 */
package com.bravonex.baselib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the storage permission and answers the caller's request code: RESULT_GRANTED (10) when
 * storage may be written, RESULT_CANCELED otherwise. The extras given to start() come back in the
 * result.
 */
public class StoragePermissionActivity extends Activity {
    /**
     * 10 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a grant cannot be confused with a
     * plain back press or a generic OK.
     */
    public static final int RESULT_GRANTED = 10;
    private static final String EXTRA_BUNDLE = "extra_bundle";
    /**
     * Internal code for the system prompt, separate from the caller's requestCode, which only
     * start() uses.
     */
    private static final int REQUEST_STORAGE = 1;

    public static void start(Activity activity, int requestCode, Bundle extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, StoragePermissionActivity.class);
        intent.putExtra(EXTRA_BUNDLE, extras);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        start(activity, requestCode, new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionChecker.hasPermission(this)) {
            finishWith(true);
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty grantResults means the request was interrupted, and it is treated as a
            // refusal.
            finishWith(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void finishWith(boolean granted) {
        Intent data = new Intent();
        Bundle extras = getIntent().getBundleExtra(EXTRA_BUNDLE);
        if (extras != null) {
            data.putExtras(extras);
        }
        setResult(granted ? RESULT_GRANTED : RESULT_CANCELED, data);
        finish();
    }
}
