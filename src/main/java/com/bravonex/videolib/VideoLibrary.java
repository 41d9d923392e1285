package com.bravonex.videolib;

/**
 * Entry point of the video library: holds the app's client proxy.
 */
public class VideoLibrary {
    private static final VideoLibrary INSTANCE = new VideoLibrary();

    private volatile VideoClientProxy clientProxy;

    public static VideoLibrary getInstance() {
        return INSTANCE;
    }

    public VideoLibrary setClientProxy(VideoClientProxy proxy) {
        clientProxy = proxy;
        return this;
    }

    public VideoClientProxy getClientProxy() {
        return clientProxy;
    }
}
