package com.bravonex.app.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling strip of adapter items (see TransitionListView).
 */
public class HorizontalScrollViewEx extends HorizontalScrollView implements TransitionListView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public HorizontalScrollViewEx(Context context) {
        this(context, null);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, container);
            if (item == null) {
                continue;
            }
            final int position = i;
            item.setOnClickListener(v -> {
                if (itemClickListener != null && this.adapter != null) {
                    itemClickListener.onItemClick(null, v, position, this.adapter.getItemId(position));
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Lets go of the items and the listener (the strip's fragment lost its view). */
    public void release() {
        itemClickListener = null;
        adapter = null;
        container.removeAllViews();
    }
}
