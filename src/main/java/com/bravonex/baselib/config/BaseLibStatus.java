package com.bravonex.baselib.config;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.proxy.CommonLibrary;

/**
 * Whether the library has been set up by the app (application context and app provider present).
 */
public class BaseLibStatus {
    public static boolean isReady() {
        return TheApplication.getAppContext() != null && CommonLibrary.getInstance().getClientProxy() != null;
    }
}
