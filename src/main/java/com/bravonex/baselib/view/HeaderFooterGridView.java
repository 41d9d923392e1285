/*
 * A plain GridView subclass that adds no behaviour; its three constructors only pass through to
 * GridView's, so it can be built in code or inflated from XML.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView used by the detail dialogs' resource grids.
 */
public class HeaderFooterGridView extends GridView {
    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
