package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * The save dialog (grid_savepopup_android): act 1 shown with its ad, 2 shown without (adreason
 * 24 pro off, 1 ad not ready), 3 save tapped, 5 closed, 6 "don't show again"; savepath 1 changed,
 * 2 default; slideshowquality 1 high, 2 medium, 3 low, 4 1080p.
 */
public class GridPlusStats extends GridEvent {
    private final byte act;
    private final byte adReason;
    private final byte savePath;
    private final byte slideshowQuality;

    public GridPlusStats(byte act, byte adReason, byte savePath) {
        this(act, adReason, savePath, (byte) 0);
    }

    private GridPlusStats(byte act, byte adReason, byte savePath, byte slideshowQuality) {
        this.act = act;
        this.adReason = adReason;
        this.savePath = savePath;
        this.slideshowQuality = slideshowQuality;
    }

    /** The slideshow save dialog's act, with the chosen video quality. */
    public static void report(byte act, byte slideshowQuality) {
        new GridPlusStats(act, (byte) 0, (byte) 0, slideshowQuality).reportAsync();
    }

    @Override
    public String getEventName() {
        return "grid_savepopup_android";
    }

    @Override
    public String toString() {
        return "act=" + act + "&adreason=" + adReason + "&savepath=" + savePath
                + "&slideshowquality=" + slideshowQuality;
    }
}
