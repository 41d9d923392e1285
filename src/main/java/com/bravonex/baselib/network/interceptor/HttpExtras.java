/*
 * Supplies optional OkHttp interceptors. Both getters return null, so BaseHttpFactory adds
 * neither.
 */
package com.bravonex.baselib.network.interceptor;

import okhttp3.Interceptor;

public class HttpExtras {
    public static Interceptor getInterceptor() {
        return null;
    }

    public static Interceptor getNetworkInterceptor() {
        return null;
    }
}
