package com.bravonex.imagelib;

/**
 * Entry point of the image library: holds the app's client proxy.
 */
public class ImageLibrary {
    private static final ImageLibrary INSTANCE = new ImageLibrary();

    private volatile ImageClientProxy clientProxy;

    public static ImageLibrary getInstance() {
        return INSTANCE;
    }

    public ImageLibrary setClientProxy(ImageClientProxy proxy) {
        clientProxy = proxy;
        return this;
    }

    public ImageClientProxy getClientProxy() {
        return clientProxy;
    }
}
