/*
 * Builds and reports an edit-tool click event that carries the tool source, the menu id, photo and
 * video counts and an act code. Each of the three public static helpers picks an act value and
 * decides whether the counts come from the shared image container or are fixed for the album path.
 * reportEdit then constructs the event and calls reportAsync on it.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.app.common.AppSource;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.analytics.grid.GridEvent;

public class EditClickEvent extends GridEvent {
    private final byte toolSource;
    private final int menuId;
    private final byte photoCount;
    private final byte videoCount;
    private final byte act;

    public EditClickEvent(byte toolSource, int menuId, byte photoCount, byte videoCount, byte act) {
        super();

        this.toolSource = toolSource;
        this.menuId = menuId;
        this.photoCount = photoCount;
        this.videoCount = videoCount;
        this.act = act;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("tool_source=").append(toolSource)
                .append("&menu=").append(menuId)
                .append("&photo_nb=").append(photoCount)
                .append("&video_nb=").append(videoCount)
                .append("&act=").append(act);

        return sb.toString();
    }

    public static void reportEditStep(int menuId) {
        reportEdit(false, menuId, (byte) 1);
    }

    public static void reportEditResult(int menuId) {
        reportEdit(false, menuId, (byte) 2);
    }

    public static void reportEditFromAlbum(int menuId) {
        reportEdit(true, menuId, (byte) 2);
    }

    /**
     * Outside the album path, each non-null image with a mask counts as a video and every other
     * non-null image as a photo, while a null or empty array leaves both counts at zero. The album
     * path reports one video and no photos.
     */
    private static void reportEdit(boolean fromAlbum, int menuId, byte act) {
        int photoCount = 0, videoCount = 0;
        ImageInfo[] images;
        if (!fromAlbum) {
            images = ImageContainer.getInstance().getImages();
            if (null != images && images.length > 0) {
                for (ImageInfo image : images) {
                    if (null != image) {
                        if (image.hasMask()) {
                            ++videoCount;
                        } else {
                            ++photoCount;
                        }
                    }
                }
            }
        } else {
            videoCount = 1;
        }

        // The counts are narrowed to byte, so past 127 items they wrap, for example 130 photos is
        // reported as -126.
        new EditClickEvent(AppSource.getToolSource(), menuId, (byte) photoCount, (byte) videoCount, act).reportAsync();
    }

    @Override
    public String getEventName() {
        return "grid_editclick_android";
    }
}
