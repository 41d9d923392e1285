/*
 * Supplies three built-in sticker packs (arrows, sale badges and tags) whose images are bundled
 * drawables rather than downloaded archives. Each static array holds one pack's drawable ids in
 * display order. addDefaultStickers wraps each array in a StickerInfo and appends it to a caller's
 * list. StickerUtils extends this class to reach both the arrays and the method.
 */
package com.bravonex.app.resources.sticker;

import com.bravonex.app.R;
import com.bravonex.baselib.common.TheApplication;

public class StickerDefaults {
    /**
     * Twenty-four arrow drawable ids, used as the image set of the pack with id "7".
     */
    static final int[] arrowIcons = {
            R.drawable.arrow_01, R.drawable.arrow_02, R.drawable.arrow_03, R.drawable.arrow_04,
            R.drawable.arrow_05, R.drawable.arrow_06, R.drawable.arrow_07, R.drawable.arrow_08,
            R.drawable.arrow_09, R.drawable.arrow_10, R.drawable.arrow_11, R.drawable.arrow_12,
            R.drawable.arrow_13, R.drawable.arrow_14, R.drawable.arrow_15, R.drawable.arrow_16,
            R.drawable.arrow_17, R.drawable.arrow_18, R.drawable.arrow_19, R.drawable.arrow_20,
            R.drawable.arrow_21, R.drawable.arrow_22, R.drawable.arrow_23, R.drawable.arrow_24
    };
    /**
     * Sixteen sale drawable ids for the pack with id "8".
     */
    static final int[] saleIcons = {
            R.drawable.sale_01, R.drawable.sale_02, R.drawable.sale_03, R.drawable.sale_04,
            R.drawable.sale_05, R.drawable.sale_06, R.drawable.sale_07, R.drawable.sale_08,
            R.drawable.sale_09, R.drawable.sale_10, R.drawable.sale_11, R.drawable.sale_12,
            R.drawable.sale_13, R.drawable.sale_14, R.drawable.sale_15, R.drawable.sale_16
    };
    /**
     * Sixteen tag drawable ids for the pack with id "9".
     */
    static final int[] tagIcons = {
            R.drawable.tag_01, R.drawable.tag_02, R.drawable.tag_03, R.drawable.tag_04,
            R.drawable.tag_05, R.drawable.tag_06, R.drawable.tag_07, R.drawable.tag_08,
            R.drawable.tag_09, R.drawable.tag_10, R.drawable.tag_11, R.drawable.tag_12,
            R.drawable.tag_13, R.drawable.tag_14, R.drawable.tag_15, R.drawable.tag_16
    };

    /**
     * Appends the packs in the fixed order arrow, sale, tag to the end of defaultList. All three
     * share one title string, read from the application's resources at call time, so the
     * application object must already exist. Each call builds new StickerInfo objects and does not
     * check for packs already in the list.
     */
    public static void addDefaultStickers(StickerList defaultList) {
        StickerInfo info1 = new StickerInfo("7",
                TheApplication.getApplication().getResources().getString(R.string.plugin_stickers_emoji),
                "arrow",
                -1,
                R.drawable.icon_sticker_arrow, arrowIcons);
        StickerInfo info2 = new StickerInfo("8",
                TheApplication.getApplication().getResources().getString(R.string.plugin_stickers_emoji),
                "sale",
                -1,
                R.drawable.icon_sticker_sale, saleIcons);
        StickerInfo info3 = new StickerInfo("9",
                TheApplication.getApplication().getResources().getString(R.string.plugin_stickers_emoji),
                "tag",
                -1,
                R.drawable.icon_sticker_tag, tagIcons);

        defaultList.add(info1);
        defaultList.add(info2);
        defaultList.add(info3);
    }
}
