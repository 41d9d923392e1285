/*
 * Measures each item of a list adapter with no size limit and returns the widest measured width in
 * pixels. The result is 0 for a null or empty adapter.
 */
package com.bravonex.baselib.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Width a popup list needs: the widest of its measured items.
 */
public class PopupWidthUtils {
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        // A throwaway parent that is never attached; it gives getView a parent to inflate against.
        ViewGroup parent = new FrameLayout(context);
        // UNSPECIFIED lets each item take its natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            // A view may only be reused for the same view type, so a type change passes null; for
            // types 0, 0, 1, only the second item reuses a view.
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }
}
