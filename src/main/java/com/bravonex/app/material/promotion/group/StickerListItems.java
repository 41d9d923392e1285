/*
 * Wraps a StickerList, read as a list of StickerInfo, as the sticker section. It uses type
 * TYPE_STICKER and the promotion_stickers title, and its lookups are inherited.
 */
package com.bravonex.app.material.promotion.group;

import com.bravonex.app.R;
import com.bravonex.app.material.promotion.PromotionTypes;
import com.bravonex.app.resources.sticker.StickerList;
import com.bravonex.app.resources.sticker.StickerInfo;

/**
 * The promotion section of a StickerList.
 */
public class StickerListItems extends ResourceListItems<StickerInfo> {
    public StickerListItems(StickerList items) {
        super(PromotionTypes.TYPE_STICKER, R.string.promotion_stickers, items);
    }
}
