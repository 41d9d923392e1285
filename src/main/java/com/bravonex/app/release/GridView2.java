package com.bravonex.app.release;

import android.content.Context;
import android.widget.ImageView;

/**
 * A photo cell of the grid: shows one picked photo and knows its cell (gridCell), which the
 * canvas's resize handles follow.
 */
public class GridView2 extends ImageView {

    public GridCell gridCell;

    public GridView2(Context context) {
        super(context);
    }
}
