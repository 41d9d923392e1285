package com.bravonex.app.slideshow.settings;

/**
 * Settings of the slideshow being made: how many items it holds and its MV (theme) id, 0 for none.
 */
public class SlideshowSettings {
    private static final SlideshowSettings INSTANCE = new SlideshowSettings();

    private int itemCount;
    private int mvId;

    public static SlideshowSettings getInstance() {
        return INSTANCE;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getMvId() {
        return mvId;
    }

    public void setMvId(int mvId) {
        this.mvId = mvId;
    }
}
