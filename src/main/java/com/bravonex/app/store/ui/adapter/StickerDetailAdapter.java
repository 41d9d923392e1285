/*
 * Shows sticker packs as one flat grid of their preview images instead of one cell per pack.
 * setData flattens every pack's previewUrl list into previews before passing the packs to the
 * parent, so the number of cells comes from previews. getView loads each preview with Glide.
 */
package com.bravonex.app.store.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bravonex.app.resources.sticker.StickerInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of a sticker pack's preview images in its detail dialog (every preview of every pack set).
 */
public class StickerDetailAdapter extends ResourceDetailAdapter<StickerInfo> {
    private final Context context;
    private final List<String> previews = new ArrayList<>();

    public StickerDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(StickerInfo[] items) {
        // A null array becomes null, which clears both previews and the parent's list.
        setData(items == null ? null : Arrays.asList(items));
    }

    @Override
    public void setData(List<? extends StickerInfo> data) {
        // For example, packs with three and two non-empty preview URLs give five cells; null
        // packs, null lists and empty URLs are skipped.
        previews.clear();
        if (data != null) {
            for (StickerInfo info : data) {
                if (info != null && info.previewUrl != null) {
                    for (String url : info.previewUrl) {
                        if (url != null && !url.isEmpty()) {
                            previews.add(url);
                        }
                    }
                }
            }
        }
        // The parent's setData runs last because it calls notifyDataSetChanged, and previews must
        // already be filled when the grid asks for the count.
        super.setData(data);
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        if (convertView == null) {
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // FIT_CENTER keeps the whole sticker visible, unlike the CENTER_CROP of the parent's
            // cells.
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Glide.with(view).load(previews.get(position)).into(view);
        return view;
    }
}
