package com.bravonex.app.videoedit.filter.view.item;

import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

/**
 * One entry of a filter page: the group it belongs to, whether it is highlighted, and the colour
 * laid over it when pressed or selected (the group's label colour).
 */
public class FilterItem {
    private final FilterGroupInfo groupInfo;
    private final int pressedColor;
    private boolean selected;

    public FilterItem(FilterGroupInfo groupInfo, int pressedColor) {
        this.groupInfo = groupInfo;
        this.pressedColor = pressedColor;
    }

    public FilterGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
