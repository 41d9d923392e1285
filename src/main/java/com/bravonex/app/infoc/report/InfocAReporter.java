package com.bravonex.app.infoc.report;

import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.analytics.event.BaseEvent;
import com.bravonex.baselib.analytics.event.StatsContext;

/**
 * bizny_editclick: a tap on an editor menu (menu id), sent next to the grid (EditClickEvent) and
 * video (EditClickReport) copies. Act 1 means the menu was shown, act 2 that it was used. Portal
 * and key feature come from StatsContext when the report is built.
 */
public class InfocAReporter extends BaseEvent {
    private final byte portal;
    private final byte keyFeature;
    private final int menu;
    private final byte photoNb;
    private final byte videoNb;
    private final byte act;

    public InfocAReporter(int menu, byte photoNb, byte videoNb, byte act) {
        this.portal = StatsContext.getSource();
        this.keyFeature = StatsContext.getFunction();
        this.menu = menu;
        this.photoNb = photoNb;
        this.videoNb = videoNb;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "bizny_editclick";
    }

    @Override
    public String toString() {
        return "portal=" + portal + "&keyfeature=" + keyFeature + "&menu=" + menu
                + "&photo_nb=" + photoNb + "&video_nb=" + videoNb + "&act=" + act;
    }

    /** The menu was shown (act 1). */
    public static void reportShow(int menu) {
        reportEditClick(false, menu, (byte) 1);
    }

    /** The menu was used (act 2), with the photos and videos of the edit. */
    public static void report(int menu) {
        reportEditClick(false, menu, (byte) 2);
    }

    public static void reportClick(int menu) {
        report(menu);
    }

    /** A video editor menu was used: one video, no photos. */
    public static void reportVideoEdit(int menu) {
        reportEditClick(true, menu, (byte) 2);
    }

    public static void reportEditFromAlbum(int menu) {
        reportVideoEdit(menu);
    }

    private static void reportEditClick(boolean isVideo, int menu, byte act) {
        int photoNb = 0;
        int videoNb = 0;
        if (isVideo) {
            videoNb = 1;
        } else {
            // Cells with a clip (mask) count as videos, the others as photos.
            ImageInfo[] images = ImageContainer.getInstance().getImages();
            if (images != null) {
                for (ImageInfo item : images) {
                    if (item != null) {
                        if (item.hasMask()) {
                            videoNb++;
                        } else {
                            photoNb++;
                        }
                    }
                }
            }
        }
        new InfocAReporter(menu, (byte) photoNb, (byte) videoNb, act).reportAsync();
    }
}
