package com.bravonex.baselib.network;

import android.content.Context;
import android.content.DialogInterface;

import com.bravonex.baselib.util.DialogUtils;

/**
 * Network check and "no network" dialog; the same as DialogUtils' network members.
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        return DialogUtils.isNetworkAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        return DialogUtils.isNetworkAvailable(context);
    }

    public static void showNetworkErrorDialog(Context context, DialogInterface.OnClickListener settingsListener,
                                              DialogInterface.OnClickListener cancelListener) {
        DialogUtils.showNetworkErrorDialog(context, settingsListener, cancelListener);
    }
}
