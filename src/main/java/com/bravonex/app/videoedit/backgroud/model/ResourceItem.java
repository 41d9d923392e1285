package com.bravonex.app.videoedit.backgroud.model;

import com.bravonex.app.resources.bg.BeiJingResourcesInfo;

/**
 * A preview of a background pack that is not downloaded yet; choosing it fetches the pack.
 */
public class ResourceItem extends BgItem {
    private final BeiJingResourcesInfo resourcesInfo;
    private final String imagePath;

    public ResourceItem(BeiJingResourcesInfo resourcesInfo, String imagePath) {
        this.resourcesInfo = resourcesInfo;
        this.imagePath = imagePath;
    }

    public BeiJingResourcesInfo getResourcesInfo() {
        return resourcesInfo;
    }

    public String getImagePath() {
        return imagePath;
    }
}
