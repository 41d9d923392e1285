package com.bravonex.app.videoedit.backgroud.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.videoedit.backgroud.BgItemAdapter;
import com.bravonex.app.videoedit.backgroud.model.BgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the background pager: a horizontal list of items shown by a BgItemAdapter.
 */
public class BgBasePage extends RecyclerView {
    protected final List<BgItem> items = new ArrayList<>();
    protected BgItemAdapter adapter;

    public BgBasePage(Context context, BgItemAdapter.BgItemListener listener) {
        super(context);
        init(context, listener);
    }

    public BgBasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    private void init(Context context, BgItemAdapter.BgItemListener listener) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BgItemAdapter(context, items, listener);
        setAdapter(adapter);
    }

    /** Drops the page's highlight (another item, maybe on another page, is chosen). */
    public void release() {
        for (BgItem item : items) {
            item.setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }
}
