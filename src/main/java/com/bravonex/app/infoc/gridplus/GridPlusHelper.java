package com.bravonex.app.infoc.gridplus;

import android.text.TextUtils;

/**
 * Report codes of filter groups for the save reports.
 */
public final class GridPlusHelper {
    private GridPlusHelper() {
    }

    /**
     * The report type of a filter group, from its id: store filter packs have numeric ids, which
     * the reports send as they are; built-in groups (no numeric id) are not tracked and give 0.
     */
    public static int getFilterGroupType(String groupId) {
        if (TextUtils.isEmpty(groupId) || !TextUtils.isDigitsOnly(groupId) || groupId.length() > 9) {
            return 0;
        }
        return Integer.parseInt(groupId);
    }
}
