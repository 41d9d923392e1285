/*
 * Holds one fixed ARGB colour that the colour page shows and compares when highlighting.
 */
package com.bravonex.app.videoedit.backgroud.model;

/**
 * A solid background colour (ARGB).
 */
public class ColorItem extends BgItem {
    private final int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
