package com.bravonex.app.videoedit.filter.view.item;

import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

/**
 * A preview of a filter pack that is not downloaded yet: one of its preview images, and whether
 * the pack is locked (must be bought) or only needs a download.
 */
public class CloudFilterItem extends FilterItem {
    private final String previewUrl;
    private final boolean locked;

    public CloudFilterItem(FilterGroupInfo groupInfo, int pressedColor, String previewUrl, boolean locked) {
        super(groupInfo, pressedColor);
        this.previewUrl = previewUrl;
        this.locked = locked;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isLocked() {
        return locked;
    }
}
