/*
 * Holds one quick-tool tile's settings: grid position, icon-font and title resources, optional
 * remote icon URL, override drawable, title text, red-dot flag, and the action id FastToolView
 * dispatches on.
 */
package com.bravonex.app.fasttools;

public class FastToolData {
    boolean showRedPoint;
    int actionId;
    int group;
    int row;
    int column;
    int iconRes;
    /**
     * -1 means there is no override drawable.
     */
    int iconResOverride = -1;
    int titleRes;
    String titleText;
    String iconUrl;

    public FastToolData(
            int group, int row, int column,
            int iconRes, int titleRes, boolean showRedPoint, int actionId) {

        this.group = group;
        this.row = row;
        this.column = column;
        this.iconRes = iconRes;
        this.showRedPoint = showRedPoint;
        this.actionId = actionId;
        this.titleRes = titleRes;
    }
}
