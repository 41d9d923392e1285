/*
 * Wraps a BackgroundSetter, read as a list of BeiJingResourcesInfo, as the background section. It
 * uses type TYPE_BACKGROUND and the promotion_backgrounds title, and ResourceListItems does all
 * lookups.
 */
package com.bravonex.app.material.promotion.group;

import com.bravonex.app.R;
import com.bravonex.app.material.promotion.PromotionTypes;
import com.bravonex.app.resources.bg.BackgroundSetter;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;

/**
 * The promotion section of a BackgroundSetter.
 */
public class BackgroundListItems extends ResourceListItems<BeiJingResourcesInfo> {
    public BackgroundListItems(BackgroundSetter items) {
        super(PromotionTypes.TYPE_BACKGROUND, R.string.promotion_backgrounds, items);
    }
}
