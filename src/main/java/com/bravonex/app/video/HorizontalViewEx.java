package com.bravonex.app.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A strip of adapter items that share its width equally, without scrolling (see TransitionListView).
 */
public class HorizontalViewEx extends LinearLayout implements TransitionListView {

    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public HorizontalViewEx(Context context) {
        this(context, null);
    }

    public HorizontalViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            if (item == null) {
                continue;
            }
            final int position = i;
            item.setOnClickListener(v -> {
                if (itemClickListener != null && this.adapter != null) {
                    itemClickListener.onItemClick(null, v, position, this.adapter.getItemId(position));
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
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
        removeAllViews();
    }
}
