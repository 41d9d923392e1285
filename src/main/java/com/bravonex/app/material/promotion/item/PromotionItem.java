package com.bravonex.app.material.promotion.item;

import com.bravonex.app.material.promotion.contract.PromoteCardItem;
import com.bravonex.app.material.promotion.contract.PromoteSlotView;

/**
 * One row of the promotion list. The head row is bound through bindHeader, sections through
 * bindSlot.
 */
public interface PromotionItem {
    int getViewType();

    void bindHeader(PromoteCardItem card);

    void bindSlot(PromoteSlotView view);
}
