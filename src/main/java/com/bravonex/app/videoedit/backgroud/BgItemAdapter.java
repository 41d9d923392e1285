/*
 * Shows background items in a RecyclerView, with color entries using one layout and every other
 * kind using an image layout. getItemViewType returns 1 for ColorItem and 2 for anything else, and
 * createHolder and bindViewHolder pick the layout and the bind routine from that value. A tap on
 * any row goes through applySelection. applySelection calls one BgItemListener callback, chosen by
 * the item's concrete class, and then onDismissed. It then marks the item selected and rebinds the
 * whole list. The adapter holds the caller's list by reference, so later changes to that list show
 * up on the next rebind.
 */
package com.bravonex.app.videoedit.backgroud;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravonex.app.R;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.videoedit.backgroud.model.BgItem;
import com.bravonex.app.videoedit.backgroud.model.ColorItem;
import com.bravonex.app.videoedit.backgroud.model.ImageItem;
import com.bravonex.app.videoedit.backgroud.model.ResourceItem;
import com.bravonex.app.videoedit.backgroud.model.StockItem;
import com.bravonex.baselib.common.BaseViewHolder;

import java.util.List;

public class BgItemAdapter extends RecyclerView.Adapter {

    /**
     * Within this adapter, the four selection callbacks and onDismissed are used. BgPanel uses the
     * store, title-bar, check, cancel and confirm callbacks.
     */
    public interface BgItemListener {
        void onStoreClicked();
        void onColorSelected(int colorId, int previousId);
        void onIconSelected(int iconResId);
        void onPackageSelected(int previousResId, String previousPackage);
        void onResourceSelected(BeiJingResourcesInfo resourcesInfo);
        void onDismissed();
        boolean isTitleBarHidden();
        void onCheckClicked();
        void onCancelClicked();
        void onSelectionConfirmed();
    }

    private Context context;
    /**
     * Pixel size from the cloudlib_dp58 dimension. Glide decodes every thumbnail to this size on
     * both axes.
     */
    private int itemSize;
    /**
     * May be null, in which case getItemCount reports 0, so no position is ever looked up or
     * bound.
     */
    private List<BgItem> items;
    private BgItemListener listener;

    public BgItemAdapter(Context context, List<BgItem> items, BgItemListener listener) {
        this.context = context;
        this.items = items;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.cloudlib_dp58);
        this.listener = listener;
    }

    /**
     * Type 1 inflates the color layout and any other type inflates the image layout. Both are
     * inflated with attach set to false, so RecyclerView adds the view itself.
     */
    public BaseViewHolder createHolder(final ViewGroup p, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(p.getContext()).inflate(R.layout.bg_color_item_view, p, false);
            return new BaseViewHolder(view);
        } else {
            View view = LayoutInflater.from(p.getContext()).inflate(R.layout.bg_item_view, p, false);
            return new BaseViewHolder(view);
        }
    }

    /**
     * A null entry returns early and leaves whatever the recycled holder last showed. The switch
     * uses the holder's view type, which getItemViewType derived from this same item.
     */
    public void bindViewHolder(BaseViewHolder holder, final int position) {
        BgItem item = items.get(position);
        if (item == null) {
            return;
        }

        switch (holder.getItemViewType()) {
            case 1: {
                bindColorItem(holder, item);
                break;
            }
            default:
                bindImageItem(holder, item);
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BaseViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        BgItem item = items.get(position);
        // StockItem, ImageItem and ResourceItem all map to 2 and share the image layout.
        // createHolder and bindViewHolder rely on this exact pair of values.
        return (item instanceof ColorItem) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        
        return items.size();
    }

    /**
     * With a null listener, taps still reach applySelection but change nothing.
     */
    public void setListener(BgItemListener listener) {
        this.listener = listener;
    }

    private void bindColorItem(BaseViewHolder holder, final BgItem item) {
        ImageView color = (ImageView) holder.getView(R.id.bg_color_view);
        ImageView selected = (ImageView) holder.getView(R.id.bg_color_selected);
        if (item instanceof ColorItem) {
            ColorItem colorItem = (ColorItem) item;
            // Pure black uses the bg_black drawable instead of a flat fill. Every other color
            // paints both swatches directly.
            if (colorItem.getColor() == Color.BLACK) {
                color.setBackgroundResource(R.drawable.bg_black);
                selected.setBackgroundResource(R.drawable.bg_black);
            } else {
                color.setBackgroundColor(colorItem.getColor());
                selected.setBackgroundColor(colorItem.getColor());
            }

            // The plain and selected swatches swap visibility, so exactly one of them shows for a
            // color item.
            color.setVisibility(item.isSelected() ? View.INVISIBLE : View.VISIBLE);
            selected.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        // The click handler sits on the plain swatch view.
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BgItemAdapter.this.applySelection(item);
            }
        });
    }

    /**
     * ImageItem and ResourceItem load from their image path. StockItem loads a drawable id boxed
     * as Integer, which Glide treats as a resource. Every load is sized itemSize by itemSize,
     * caches the decoded result on disk, and shows icon_sticker_default while loading or on error.
     * Any other class gets no image request.
     */
    private void bindImageItem(BaseViewHolder holder, final BgItem item) {
        ImageView image = (ImageView)holder.getView(R.id.bg_image_view);
        ImageView selected = (ImageView) holder.getView(R.id.bg_color_selected);
        View group = holder.getView(R.id.bg_group);
        if (item instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) item;
            Glide.with(context)
                    .asBitmap()
                    .load(imageItem.getImagePath())
                    .override(itemSize, itemSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.icon_sticker_default)
                    .error(R.drawable.icon_sticker_default)
                    .into(image);
        } else if (item instanceof ResourceItem) {
            ResourceItem resourceItem = (ResourceItem) item;
            Glide.with(context)
                    .asBitmap()
                    .load(resourceItem.getImagePath())
                    .override(itemSize, itemSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.icon_sticker_default)
                    .error(R.drawable.icon_sticker_default)
                    .into(image);
        } else if (item instanceof StockItem) {
            StockItem stockItem = (StockItem) item;
            Glide.with(context)
                    .asBitmap()
                    .load(Integer.valueOf(stockItem.getIconResId()))
                    .override(itemSize, itemSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.icon_sticker_default)
                    .error(R.drawable.icon_sticker_default)
                    .into(image);
        }

        // Unselected rows use GONE rather than INVISIBLE for the check mark.
        selected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        group.setOnClickListener(view -> onItemClicked(item, view));
    }

    private void onItemClicked(final BgItem item, View view) {
        applySelection(item);
    }

    /**
     * When either the item or the listener is null, nothing happens, not even the selected flag.
     * Otherwise the class-specific callback runs first, then onDismissed, then the flag is set,
     * and notifyDataSetChanged rebinds every row.
     */
    private void applySelection(final BgItem item) {

        if (item != null && listener != null) {
            if (item instanceof ImageItem) {
                int id = -1;
                // The ImageItem id is a string. A numeric one is parsed, for example "12" gives
                // 12. Anything else is logged and sent as -1, for example "abc" gives -1.
                try { id = Integer.valueOf(((ImageItem) item).getId()); } catch (NumberFormatException e) { e.printStackTrace(); }
                listener.onPackageSelected(id, ((ImageItem) item).getPackageName());
            } else if (item instanceof StockItem) {
                listener.onColorSelected(((StockItem) item).getColorId(), ((StockItem) item).getPreviousId());
            } else if (item instanceof ColorItem) {
                listener.onIconSelected(((ColorItem) item).getColor());
            } else if (item instanceof ResourceItem) {
                listener.onResourceSelected(((ResourceItem) item).getResourcesInfo());
            }

            listener.onDismissed();
            item.setSelected(true);

            notifyDataSetChanged();
        }
    }
}
