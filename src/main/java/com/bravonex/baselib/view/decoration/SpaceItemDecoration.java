/*
 * Gives each list item its share of the spacing as item offsets. The first item gets edgeSpace
 * before it, the last item gets edgeSpace after it, and every other side gets half of itemSpace,
 * so two neighbours together make up the gap. The offsets go on top and bottom for a vertical
 * LinearLayoutManager, and on left and right for any other layout manager.
 */
package com.bravonex.baselib.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list: edgeSpace before the first and after the last item, itemSpace
 * between neighbours, along the list's orientation.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpace;
    private final int itemSpace;

    public SpaceItemDecoration(int edgeSpace, int itemSpace) {
        this.edgeSpace = edgeSpace;
        this.itemSpace = itemSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item that is being removed has no adapter position, and its outRect is left as it was
        // passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // With edgeSpace 16, itemSpace 10 and three items, positions 0, 1 and 2 get 16/5, 5/5 and
        // 5/16. An odd itemSpace loses a pixel (11 gives 5 + 5). A single item gets edgeSpace on
        // both sides. Without an adapter, count is 0, so no position gets the trailing edge.
        int before = position == 0 ? edgeSpace : itemSpace / 2;
        int after = position == count - 1 ? edgeSpace : itemSpace / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean vertical = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
