/*
 * Lists share targets resolved by the package manager in a RecyclerView, one row of label and icon
 * each. Every row uses this adapter as its click listener. The bound position, stored as the row's
 * tag, is passed to the OnItemClickListener.
 */
package com.bravonex.app.cloud.share.newshare.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;

import java.util.List;

class ShareTargetAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private final Context context;
    private final LayoutInflater inflater;
    private List<ResolveInfo> targets;

    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public ShareTargetAdapter(Context context, List<ResolveInfo> targets) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.targets = targets;
    }

    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cloud_share_on_item, null);
        v.setOnClickListener(this);
        TargetViewHolder holder = new TargetViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TargetViewHolder viewHolder = (TargetViewHolder) holder;
        ResolveInfo info = targets.get(position);
        // Reset on each bind, so a recycled row reports its current position when clicked.
        viewHolder.itemView.setTag(position);
        PackageManager pm = context.getPackageManager();

        // Label and icon are loaded from PackageManager on every bind, not cached.
        String name = info.activityInfo.loadLabel(pm).toString();
        viewHolder.titleView.setText(name);

        Drawable d = info.loadIcon(pm);
        viewHolder.iconView.setImageDrawable(d);
    }

    @Override
    public int getItemCount() {
        // targets must be non-null; it is read directly, not copied.
        return targets.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer tag set in onBindViewHolder; without a listener, clicks are
            // ignored.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the two child views so binding needs no view lookups.
     */
    class TargetViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public TargetViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.iv_share_on_item_txt);
            iconView = (ImageView) view.findViewById(R.id.iv_share_on_item_img);
        }
    }
}
