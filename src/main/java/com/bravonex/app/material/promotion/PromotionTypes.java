package com.bravonex.app.material.promotion;

/**
 * Row types of the promotion list: the empty head row, then one section type per material kind.
 */
public final class PromotionTypes {
    public static final int TYPE_EMPTY_HEAD = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_FILTER = 2;
    public static final int TYPE_STICKER = 3;
    public static final int TYPE_TEMPLATE = 4;

    private PromotionTypes() {
    }
}
