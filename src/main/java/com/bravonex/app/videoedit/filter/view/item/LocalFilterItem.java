package com.bravonex.app.videoedit.filter.view.item;

import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

/**
 * A filter on the device that can be applied: the filter and the background colour of its label.
 * The pressed overlay uses the same colour.
 */
public class LocalFilterItem extends FilterItem {
    private final int textBgColor;
    private final IFilterInfo filterInfo;

    public LocalFilterItem(FilterGroupInfo groupInfo, int textBgColor, IFilterInfo filterInfo) {
        super(groupInfo, textBgColor);
        this.textBgColor = textBgColor;
        this.filterInfo = filterInfo;
    }

    public IFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public int getTextBgColor() {
        return textBgColor;
    }
}
