package com.bravonex.app.infoc.gridplus;

import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.analytics.grid.GridEvent;

import java.util.List;

/**
 * The photo picker (grid_pickphoto_android): an act (e.g. 39 big preview closed) with the picked
 * photos and videos (a clip is an item with a mask) and how many items the preview added.
 */
public class GridPlusReport extends GridEvent {
    private final int act;
    private final byte photoNb;
    private final byte videoNb;
    private final byte zoomAll;

    public GridPlusReport(int act, List<ImageInfo> picked, byte zoomAll) {
        int photos = 0, videos = 0;
        if (picked != null) {
            for (ImageInfo item : picked) {
                if (item == null) {
                    continue;
                }
                if (item.hasMask()) {
                    videos++;
                } else {
                    photos++;
                }
            }
        }
        this.act = act;
        this.photoNb = (byte) photos;
        this.videoNb = (byte) videos;
        this.zoomAll = zoomAll;
    }

    @Override
    public String getEventName() {
        return "grid_pickphoto_android";
    }

    @Override
    public String toString() {
        return "act=" + act + "&pickphoto=" + photoNb + "&pickvideo=" + videoNb + "&zoom_all=" + zoomAll;
    }
}
