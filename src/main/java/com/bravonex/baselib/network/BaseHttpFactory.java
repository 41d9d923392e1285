/*
 * Builds an OkHttpClient.Builder that subclasses finish and build. Interceptors from HttpExtras
 * are added only when they are non-null. A disk cache is added when the cloud flag allows it.
 */
package com.bravonex.baselib.network;

import com.bravonex.baselib.cloud.AppInfoDelegate;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.network.interceptor.HttpExtras;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class BaseHttpFactory {
    protected static OkHttpClient.Builder newClientBuilder(String str) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (HttpExtras.getInterceptor() != null) {
            builder.addInterceptor(HttpExtras.getInterceptor());
        }
        if (HttpExtras.getNetworkInterceptor() != null) {
            builder.addNetworkInterceptor(HttpExtras.getNetworkInterceptor());
        }
        // The cloud flag defaults to true, so the cache is used unless the config turns it off.
        if (AppInfoDelegate.INSTANCE.getCloudConfigBooleanValue(null, "common_control", "use_server_http_cache", true)) {
            // 5242880 bytes is 5 × 1024 × 1024, or 5 MiB. Each name gets its own subdirectory
            // under the app cache's pg_http_cache folder, so clients built with different names
            // keep separate caches.
            builder.cache(new Cache(new File(TheApplication.getAppContext().getCacheDir() + "/pg_http_cache", str), 5242880L));
        }
        return builder;
    }
}
