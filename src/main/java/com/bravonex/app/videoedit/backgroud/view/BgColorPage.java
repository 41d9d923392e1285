/*
 * Fills its list with one ColorItem per given colour and can highlight the item equal to a colour;
 * the layout constructor uses BgResources.colors and gets its listener later through setCallback.
 */
package com.bravonex.app.videoedit.backgroud.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bravonex.app.videoedit.backgroud.BgItemAdapter;
import com.bravonex.app.videoedit.backgroud.model.BgItem;
import com.bravonex.app.videoedit.backgroud.model.ColorItem;
import com.bravonex.baselib.common.BgResources;

/**
 * The solid colours page. Inflated from a layout it shows the built-in palette.
 */
public class BgColorPage extends BgBasePage {

    /**
     * Colours and listener come from the caller instead of the built-in palette.
     */
    public BgColorPage(Context context, int[] colors, BgItemAdapter.BgItemListener listener) {
        super(context, listener);
        setColors(colors);
    }

    public BgColorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(BgResources.colors);
    }

    /**
     * A null array leaves the page empty.
     */
    private void setColors(int[] colors) {
        items.clear();
        if (colors != null) {
            for (int color : colors) {
                items.add(new ColorItem(color));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setCallback(BgItemAdapter.BgItemListener listener) {
        adapter.setListener(listener);
    }

    /** No colour highlighted. */
    public void reset() {
        release();
    }

    /** Highlights the colour (and no other), if the page has it. */
    public void setSelectedColor(int color) {
        for (BgItem item : items) {
            // The cast holds because setColors adds only ColorItem; equal values in the palette
            // would all be highlighted.
            item.setSelected(((ColorItem) item).getColor() == color);
        }
        adapter.notifyDataSetChanged();
    }
}
