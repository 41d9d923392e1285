package com.bravonex.app.videoedit.backgroud.view;

import android.content.Context;

import com.bravonex.app.videoedit.backgroud.BgItemAdapter;

/**
 * The page behind an action tab (e.g. "background off"): its tab shows the icon, as an icon-font
 * glyph (ICON_FONT, a string resource) or a drawable (IMAGE); the page itself holds no items.
 */
public class IconPage extends BgBasePage {

    public enum IconType {
        ICON_FONT,
        IMAGE
    }

    private final IconType iconType;
    private final int iconId;

    public IconPage(Context context, IconType iconType, int iconId, BgItemAdapter.BgItemListener listener) {
        super(context, listener);
        this.iconType = iconType;
        this.iconId = iconId;
    }

    public IconType getIconType() {
        return iconType;
    }

    public int getIconId() {
        return iconId;
    }
}
