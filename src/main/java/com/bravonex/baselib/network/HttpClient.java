/*
 * Holds one lazily created OkHttpClient, built from BaseHttpFactory with cache name "base", and
 * shared through getInstance.
 */
package com.bravonex.baselib.network;

import okhttp3.OkHttpClient;

public class HttpClient extends BaseHttpFactory {
    private OkHttpClient client = newClientBuilder("base").build();

    /**
     * The JVM builds the instance when the holder class is first used, so the client is created
     * once, on the first getInstance call.
     */
    private static class SingletonHolder {
        static final HttpClient instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return SingletonHolder.instance;
    }

    public OkHttpClient getClient() {
        return this.client;
    }
}
