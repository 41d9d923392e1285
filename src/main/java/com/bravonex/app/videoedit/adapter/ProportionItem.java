package com.bravonex.app.videoedit.adapter;

/**
 * One row of the ratio list: its type id, the icon glyph and the size label (e.g. "16:9"). A
 * header row (the free / original choice) is drawn with its own layout.
 */
public class ProportionItem {
    private final int type;
    private final String iconText;
    private final String sizeText;
    private final boolean header;
    private boolean selected;

    public ProportionItem(int type, String iconText, String sizeText, boolean header) {
        this.type = type;
        this.iconText = iconText;
        this.sizeText = sizeText;
        this.header = header;
    }

    public int getType() {
        return type;
    }

    public String getIconText() {
        return iconText;
    }

    public String getSizeText() {
        return sizeText;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
