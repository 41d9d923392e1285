package com.bravonex.app.videoedit.backgroud.model;

/**
 * One entry of a background page; the adapter highlights the selected one.
 */
public class BgItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
