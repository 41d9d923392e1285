/*
 * Reports connectivity by passing the given context to DialogUtils.isNetworkAvailable.
 */
package com.bravonex.app.infoc;

import android.content.Context;

import com.bravonex.baselib.util.DialogUtils;

public class NetworkState {
    public static boolean isConnected(Context context) {
        return DialogUtils.isNetworkAvailable(context);
    }
}
