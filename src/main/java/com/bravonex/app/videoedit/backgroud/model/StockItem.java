package com.bravonex.app.videoedit.backgroud.model;

/**
 * A background built into the app: its thumbnail resource and the two ids the listener gets
 * (the pattern group and the pattern's index in it).
 */
public class StockItem extends BgItem {
    private final int iconResId;
    private final int colorId;
    private final int previousId;

    public StockItem(int iconResId, int colorId, int previousId) {
        this.iconResId = iconResId;
        this.colorId = colorId;
        this.previousId = previousId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getColorId() {
        return colorId;
    }

    public int getPreviousId() {
        return previousId;
    }
}
