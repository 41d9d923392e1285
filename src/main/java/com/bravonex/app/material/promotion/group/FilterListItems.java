/*
 * Wraps a FilterResourceGroup, read as a list of FilterGroupInfo, as the filter section. It uses
 * type TYPE_FILTER and the promotion_filters title, and ResourceListItems answers every lookup.
 */
package com.bravonex.app.material.promotion.group;

import com.bravonex.app.R;
import com.bravonex.app.material.promotion.PromotionTypes;
import com.bravonex.imagelib.resources.filter.FilterResourceGroup;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

/**
 * The promotion section of a FilterResourceGroup.
 */
public class FilterListItems extends ResourceListItems<FilterGroupInfo> {
    public FilterListItems(FilterResourceGroup items) {
        super(PromotionTypes.TYPE_FILTER, R.string.promotion_filters, items);
    }
}
