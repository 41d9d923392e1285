/*
 * Binds one PromotionGroup into a three-slot card: the title first, then up to three materials,
 * each with a name, image, price, get label and one shared tap listener. A tap reaches the view
 * model as a PromotionEvent carrying the group type and the tapped material. The row's view type
 * is the group's type.
 */
package com.bravonex.app.material.promotion.entry;

import android.text.TextUtils;

import com.bravonex.app.R;
import com.bravonex.app.material.promotion.MaterialPromotionViewModel;
import com.bravonex.app.material.promotion.contract.PromoteCardItem;
import com.bravonex.app.material.promotion.contract.PromoteClickListener;
import com.bravonex.app.material.promotion.contract.PromoteSlotView;
import com.bravonex.app.material.promotion.event.PromotionEvent;
import com.bravonex.app.material.promotion.item.PromotionGroup;
import com.bravonex.app.material.promotion.item.PromotionItem;

/**
 * A section row: the first three materials of a group in the card's slots. A tap on a slot posts
 * a PromotionEvent with that material through the view model.
 */
public class PromotionSectionItem implements PromotionItem {
    private static final int SLOT_COUNT = 3;

    private final PromotionGroup group;
    private final MaterialPromotionViewModel viewModel;

    public PromotionSectionItem(PromotionGroup group, MaterialPromotionViewModel viewModel) {
        this.group = group;
        this.viewModel = viewModel;
    }

    @Override
    public int getViewType() {
        return group.getType();
    }

    @Override
    public void bindHeader(PromoteCardItem card) {
    }

    @Override
    public void bindSlot(PromoteSlotView view) {
        view.setTitle(group.getTitle(view.getContext()));
        int count = Math.min(SLOT_COUNT, group.size());
        // Hides the slots the group cannot fill. One item hides slots 1 and 2, two items hide slot
        // 2, and three or more hide none. Zero items also hide none, but then the loop below binds
        // nothing.
        view.setHiddenItem(count == 1 ? 1 : count == 2 ? 2 : 0);
        PromoteClickListener listener = new PromoteClickListener() {
            @Override
            public void onPromoteClick(int slot) {
                // Ignores a tap on a slot beyond the group's current size, so getResource is never
                // asked for a missing index.
                if (slot < group.size()) {
                    viewModel.postEvent(new PromotionEvent(group.getType(), group.getResource(slot)));
                }
            }
        };
        for (int slot = 0; slot < count; slot++) {
            String price = group.getPrice(slot);
            view.setSlotTitle(slot, group.getName(slot));
            view.loadSlotImage(slot, group.getImageUrl(slot));
            view.setSlotPrice(slot, price);
            // An empty or null price shows the free label, so paid-looking items that getPrice
            // clears also read as free.
            view.setSlotGet(slot, view.getContext().getString(
                    TextUtils.isEmpty(price) ? R.string.promotion_get_free : R.string.promotion_get));
            view.setSlotClickListener(slot, listener);
            view.setSlotImageClickListener(slot, listener);
        }
    }
}
