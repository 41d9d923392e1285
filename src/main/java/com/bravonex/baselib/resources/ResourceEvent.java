package com.bravonex.baselib.resources;

/**
 * Posted on the EventBus when a resource pack has been downloaded and unpacked: the pack and the
 * folder its files are in.
 */
public class ResourceEvent {
    private final String path;
    private final BaseResourcesInfo info;

    public ResourceEvent(String path, BaseResourcesInfo info) {
        this.path = path;
        this.info = info;
    }

    public String getPath() {
        return path;
    }

    public BaseResourcesInfo getInfo() {
        return info;
    }
}
