/*
 * Binds a list of ProportionItem to a RecyclerView, showing header items (isHeader) through one
 * layout and all others through another. Both kinds show an icon font glyph and a size label, but
 * only regular items are tinted by selection. A click on an item's gridselected view hands the
 * item's getType value, not its adapter position, to the listener.
 */
package com.bravonex.app.videoedit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.view.IconFontTextView;

import java.util.ArrayList;

/**
 * 比例选择列表适配器
 */

public class ProportionAdapter extends RecyclerView.Adapter<BaseViewHolder>{

    private ArrayList<ProportionItem> items;
    private OnItemClickListener listener;
    /**
     * Set in createHolder from the parent's context and used by bindHolder for colors. This works
     * because RecyclerView creates a holder before it binds it.
     */
    private Resources resources;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ProportionAdapter(ArrayList<ProportionItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = null;
        Context context = parent.getContext();
        resources = context.getResources();
        // View type 1 is a header and uses the header layout; 0 and any other value use the
        // regular item layout.
        switch(viewType) {
            case 0 :{
                v = LayoutInflater.from(context).inflate(R.layout.video_edit_proportion_item, parent, false);
            }
            break;
            case 1 : {
                v = LayoutInflater.from(context).inflate(R.layout.thumbnail_proportion_header_item, parent, false);
            }
            break;
            default : {
                v = LayoutInflater.from(context).inflate(R.layout.video_edit_proportion_item, parent, false);
            }
        }
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    public void bindHolder(BaseViewHolder holder, int position) {

        final ProportionItem item = items.get(position);
        View proportiongridselected = null;
        int viewType = getItemViewType(position);
        // Headers get text but no color change, so they keep whatever colors their layout defines.
        if (viewType == 1) {
            proportiongridselected = holder.findView(R.id.gridselected);
            IconFontTextView iconfont_text = holder.findView(R.id.iconfont_text);
            TextView size_text = holder.findView(R.id.size_text);
            iconfont_text.setText(item.getIconText());
            size_text.setText(item.getSizeText());
        } else if(viewType == 0) {
            proportiongridselected = holder.findView(R.id.gridselected);
            IconFontTextView iconfont_text = holder.findView(R.id.iconfont_text);
            TextView size_text = holder.findView(R.id.size_text);
            iconfont_text.setText(item.getIconText());
            size_text.setText(item.getSizeText());
            // Selected items are drawn in vh_green_300 and the rest in vh_white_50pa. Both
            // branches set the color because a recycled holder keeps the last one it was given.
            if (item.isSelected()) {
                iconfont_text.setTextColor(resources.getColor(R.color.vh_green_300));
                size_text.setTextColor(resources.getColor(R.color.vh_green_300));
            } else {
                iconfont_text.setTextColor(resources.getColor(R.color.vh_white_50pa));
                size_text.setTextColor(resources.getColor(R.color.vh_white_50pa));
            }
        }
        if (proportiongridselected != null) {
            // A new listener is attached on every bind so that it captures the item now at this
            // position.
            proportiongridselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // For example, an item whose getType is 3 reports 3 wherever it sits in
                        // the list.
                        listener.onItemClick(item.getType());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null item counts as a regular item, type 0.
        if (items != null) {
            ProportionItem item = items.get(position);
            if (item != null) {
                if (item.isHeader()) {
                    return 1;
                }
            }
            return 0;
        }
        return 0;
    }

    public void setItems(ArrayList<ProportionItem> items) {
        // When no list was ever set the call does nothing. Otherwise the old list is emptied in
        // place, replaced, and the whole view is redrawn.
        if (this.items != null) {
            this.items.clear();
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
