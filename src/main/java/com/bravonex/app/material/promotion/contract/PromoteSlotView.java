package com.bravonex.app.material.promotion.contract;

/**
 * A section card with three slots: 0 the main item, 1 and 2 the smaller ones.
 * setHiddenItem(1) hides both smaller slots, setHiddenItem(2) only the last one.
 */
public interface PromoteSlotView extends PromoteCardView {
    void setHiddenItem(int hiddenItem);

    void setSlotTitle(int slot, String title);

    void loadSlotImage(int slot, String url);

    void setSlotPrice(int slot, String price);

    void setSlotGet(int slot, String get);

    void setSlotClickListener(int slot, PromoteClickListener listener);

    void setSlotImageClickListener(int slot, PromoteClickListener listener);
}
