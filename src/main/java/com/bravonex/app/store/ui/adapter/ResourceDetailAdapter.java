/*
 * Backs a GridView with a list of materials, drawing each one as a square thumbnail loaded from
 * its logoUrl with Glide. setData replaces the whole list and notifies the view; getData returns
 * that same live list, not a copy.
 */
package com.bravonex.app.store.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of material thumbnails shown in a detail dialog.
 */
public class ResourceDetailAdapter<T extends BaseResourcesInfo> extends BaseAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();

    public ResourceDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list just empties the grid; the data is copied in, so later changes to the caller's
     * list do not reach the grid.
     */
    public void setData(List<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Size and scale type are set only on a new view; a recycled ImageView keeps them.
        if (convertView == null) {
            // This is 80 dp in pixels; for example, density 2.0 gives square cells of 160 px.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = getItem(position).logoUrl;
        // Without a URL the image is cleared, so a recycled cell does not keep the previous item's
        // picture.
        if (url != null && !url.isEmpty()) {
            Glide.with(view).load(url).into(view);
        } else {
            view.setImageDrawable(null);
        }
        return view;
    }
}
