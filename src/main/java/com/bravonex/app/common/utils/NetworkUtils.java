package com.bravonex.app.common.utils;

import android.content.Context;

import com.bravonex.baselib.util.DialogUtils;

/** Connectivity check of the layout panels; the check itself is DialogUtils'. */
public class NetworkUtils {
    public static boolean isConnected(Context context) {
        return DialogUtils.isNetworkAvailable(context);
    }
}
