package com.bravonex.app.material.promotion.entry;

import com.bravonex.app.material.promotion.PromotionTypes;
import com.bravonex.app.material.promotion.contract.PromoteCardItem;
import com.bravonex.app.material.promotion.contract.PromoteSlotView;
import com.bravonex.app.material.promotion.item.PromotionItem;

/**
 * The first row: space above the sections for the banner behind the list.
 */
public class EmptyHeadItem implements PromotionItem {
    @Override
    public int getViewType() {
        return PromotionTypes.TYPE_EMPTY_HEAD;
    }

    @Override
    public void bindHeader(PromoteCardItem card) {
    }

    @Override
    public void bindSlot(PromoteSlotView view) {
    }
}
