/*
 * Builds and sends the vido_editclick analytics event for edit-menu clicks, edit saves and video
 * edits. Each public method picks an act code and passes it to reportEditClick, which counts the
 * photos and videos, builds one event and hands it to the inherited reportAsync. The event carries
 * the StatsState feature and mode, the menu, the counts and the act code as a query string.
 */
package com.bravonex.app.infoc.editor;

import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.analytics.vido.BaseStats;
import com.bravonex.baselib.analytics.vido.StatsState;

/**
 * vido_editclick 编辑点击
 */
public class EditClickReport extends BaseStats {
    private byte portal;
    private byte keyFeature;
    private final int menu;
    private final byte photoNb;
    private final byte videoNb;
    private final byte act;

    /**
     * portal takes StatsState's current feature and keyFeature its current mode, both read at the
     * moment the event is built.
     */
    public EditClickReport(int menu, byte photoNb, byte videoNb, byte act) {
        this.portal = StatsState.getCurrentFeature();
        this.keyFeature = StatsState.getCurrentMode();
        this.menu = (int) menu;
        this.photoNb = photoNb;
        this.videoNb = videoNb;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "vido_editclick";
    }

    @Override
    public String toString() {
        return "portal=" + (int) this.portal
                + "&keyfeature=" + (int) this.keyFeature
                + "&menu=" + this.menu
                + "&photo_nb=" + (int) this.photoNb
                + "&video_nb=" + (int) this.videoNb
                + "&act=" + (int) this.act;
    }

    /**
     * act 1 marks a menu click; reportEditSave and reportEditVideo both send act 2.
     */
    public static void reportEditMenu(int menu) {
        reportEditClick(false, menu, (byte) 1);
    }

    public static void reportEditSave(int menu) {
        reportEditClick(false, menu, (byte) 2);
    }

    /**
     * A video edit reports one video and no photos without reading the images. Otherwise each
     * non-null image counts as a video if it has a mask and as a photo if not, so three images
     * with one masked give photo_nb 2 and video_nb 1.
     */
    private static void reportEditClick(boolean isVideo, int menu, byte act) {
        int photoNb = 0;
        int videoNb = 0;
        if (isVideo) {
            videoNb = 1;
        } else {
            ImageInfo[] images = ImageContainer.getInstance().getImages();
            if (images != null && images.length > 0) {
                for (ImageInfo item : images) {
                    if(item != null) {
                        if (item.hasMask()) {
                            videoNb++;
                        } else {
                            photoNb++;
                        }
                    }
                }
            }
        }
        // Counts are cast to byte, so more than 127 of either kind wraps to a negative value.
        new EditClickReport(menu,(byte)photoNb,(byte) videoNb,act).reportAsync();
    }

    public static void reportEditVideo(int menu) {
        reportEditClick(true, menu, (byte) 2);
    }
}
