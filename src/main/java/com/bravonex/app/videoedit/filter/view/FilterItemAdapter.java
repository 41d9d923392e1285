/*
 * Turns one filter group into a horizontal list of selectable items and binds them to views. When
 * the adapter is constructed, buildItems decides whether the group shows cloud preview items (a
 * cloud group not yet downloaded) or one local item per filter. getItemViewType maps those two
 * kinds to view types 1 and 2, and bindItem casts each item by that type. Clicks and
 * selectFilterPosition both go through the FilterSelectionListener: onSelectionCleared runs first,
 * then onGroupSelected or onFilterSelected, and only after that is the item flagged and the whole
 * list rebound. The listener also loads local thumbnails and supplies the selected group used to
 * restore the highlight.
 */
package com.bravonex.app.videoedit.filter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravonex.app.R;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;
import com.bravonex.app.manager.IabProductRegistry;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.app.videoedit.filter.view.item.CloudFilterItem;
import com.bravonex.app.videoedit.filter.view.item.FilterItem;
import com.bravonex.app.videoedit.filter.view.item.LocalFilterItem;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.common.CloudInstaller;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterInfoLoader;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

import java.util.ArrayList;
import java.util.List;

public class FilterItemAdapter extends RecyclerView.Adapter {
    /**
     * Callbacks the adapter relies on for every effect outside itself; without a listener, clicks
     * do nothing and local thumbnails are never loaded.
     */
    public interface FilterSelectionListener {
        /**
         * 点击group item之后的回调.
         */
        void onGroupSelected(FilterGroupInfo groupInfo);

        /**
         * 本地filter item被选中之后的回调.
         * 一般来说需要上层处理数据更新和界面通知.
         *
         * @param groupInfo 选中filter item的group信息
         * @param filterInfo 选中的filter信息
         * @param fromDefaultSelection 是否由selectFilterPosition触发，点击触发时为false
         */
        void onFilterSelected(FilterGroupInfo groupInfo, IFilterInfo filterInfo, boolean fromDefaultSelection);

        /**
         * 上层做选中状态清理的接口，在新的item被选中之前触发
         */
        void onSelectionCleared();

        /**
         * 把filter的缩略图加载到目标ImageView.
         */
        void loadThumb(ImageView target, IFilterInfo filterInfo);

        /**
         * Read only while local items are built; the id of its selected filter decides which new
         * item starts highlighted.
         */
        FilterGroupInfo getSelectedGroup();
    }

    /**
     * Edge length in pixels, read from R.dimen.filter_thumb_size, used to make Glide decode each
     * cloud preview as a square of this size.
     */
    private int thumbSize = 0;

    private Context context;

    /**
     * Assigned only in the constructor; its indices are the RecyclerView adapter positions.
     */
    private List<FilterItem> items;

    private FilterSelectionListener listener;

    public FilterItemAdapter(Context context, FilterGroupInfo groupInfo, FilterSelectionListener listener) {
        this.context = context;
        this.listener = listener;
        // The listener must be assigned before this call, because addLocalItems asks it for the
        // selected group.
        items = buildItems(groupInfo);

        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createItemView(ViewGroup parent, int viewType) {
        BaseViewHolder view;
        // View type 1 gets the cloud preview layout; any other value, in practice 2, gets the
        // local filter layout.
        if (viewType == 1) {
            view = new BaseViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_server_item_view, parent, false));
        } else {
            view = new BaseViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item_view, parent, false));
        }

        return view;
    }

    public void bindItem(BaseViewHolder holder, int pos) {
        if (items == null) {
            return;
        }

        FilterItem item = items.get(pos);
        // Branches on the holder's view type rather than on the item's class; the cast holds only
        // because getItemViewType gives 1 to exactly the CloudFilterItem entries.
        if (holder.getItemViewType() == 1) {
            bindCloudItem(holder, (CloudFilterItem) item);
        } else {
            bindLocalItem(holder, (LocalFilterItem) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Cloud preview items map to 1 and every other item to 2; createItemView and bindItem both
        // depend on this numbering.
        FilterItem itemData = items.get(position);
        if (itemData instanceof CloudFilterItem) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    //
    // 根据group信息生成item列表.
    // 未下载的云端group生成预览item，其余生成本地filter item.
    //
    private List<FilterItem> buildItems(FilterGroupInfo groupInfo) {
        ArrayList<FilterItem> itemDatas = new ArrayList<>();
        // A null group yields an empty, non-null list, so getItemCount returns 0.
        if (groupInfo != null) {
            if (groupInfo.isCloudData()) {
                // A cloud group already on disk is handled like a local one, but its filter info
                // is first loaded and written into groupInfo, changing the shared group object,
                // before addLocalItems reads the group's filter list.
                if (!FilterResourceManager.getInstance().isDownloaded(groupInfo)) {
                    addCloudItems(itemDatas, groupInfo);
                } else {
                    groupInfo.setFilterInfoArray(FilterInfoLoader.loadFilterInfoArray(groupInfo));
                    addLocalItems(itemDatas, groupInfo);
                }
            } else {
                addLocalItems(itemDatas, groupInfo);
            }
        }
        return itemDatas;
    }

    /**
     * 选中与传入filter相同的本地filter item.
     *
     * @return int 选中filter的位置，找不到时返回-1
     */
    public int selectFilterPosition(IFilterInfo findInfo) {
        if (findInfo == null || items == null) {
            return -1;
        }

        // Linear scan that skips cloud preview items and stops at the first local item with a
        // matching filter id; selection goes through selectItem with fromDefaultSelection true, so
        // the listener can tell it apart from a tap.
        for (int i = 0; i < items.size(); ++i) {
            FilterItem item = items.get(i);
            if (!(item instanceof LocalFilterItem)) {
                continue;
            }

            LocalFilterItem localItem = (LocalFilterItem) item;
            IFilterInfo selFilterInfo = localItem.getFilterInfo();
            if (findInfo.getFilterId() == selFilterInfo.getFilterId()) {
                selectItem(localItem, true);
                return i;
            }
        }

        return -1;
    }

    /**
     * 清除选中的高亮效果.
     */
    public void clearSelection() {
        if (items != null) {
            for (FilterItem item : items) {
                // Only the item flags are reset and no listener callback fires; the full rebind
                // then makes bindLocalItem hide every highlight view.
                item.setSelected(false);
            }

            notifyDataSetChanged();
        }
    }

    //
    // 云端filter资源处理.
    //
    private void addCloudItems(ArrayList<FilterItem> itemDatas, FilterGroupInfo groupInfo) {
        PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        PurchaseInfo purchaseInfo = PurchaseManager.getInstance().getPurchaseInfo();
        // Worked cases: a premium group whose product is in IabProductRegistry, or that
        // ResourceUtils reports as purchased, is unlocked; a premium group with neither is locked;
        // a group that is not premium gives false here, so its previews are marked locked as well.
        boolean unlockEnabled = ResourceUtils.isPremium(groupInfo)
                && (IabProductRegistry.containsProduct(groupInfo.product_id) ||
                ResourceUtils.isPurchased(groupInfo, purchaseInfo, billingState));

        // One preview item per preview URL, all sharing the group, its name colour and the same
        // lock flag; an empty URL array gives no items.
        for (int i = 0; i < groupInfo.previewUrl.length; i++) {
            itemDatas.add(new CloudFilterItem(groupInfo, groupInfo.getNameBgColor(context), groupInfo.previewUrl[i], !unlockEnabled));
        }
    }

    //
    // 本地filter item处理.
    // 传入group信息，需要生成多个filter的选项.
    //
    private void addLocalItems(ArrayList<FilterItem> itemDatas, FilterGroupInfo groupInfo) {
        FilterGroupInfo selGroupInfo = null;
        // With no listener there is no selected group, so no item starts selected.
        if (listener != null) {
            selGroupInfo = listener.getSelectedGroup();
        }
        List<IFilterInfo> filterInfos = groupInfo.getFilterInfoList();
        if (filterInfos != null) {
            for (IFilterInfo filterInfo : filterInfos) {
                int textBg;
                // Filters of type 0 get a fixed grey label background; every other type uses the
                // group's name colour.
                if (filterInfo.getType() == 0) {
                    textBg = context.getResources().getColor(R.color.vh_grey_700);
                } else {
                    textBg = groupInfo.getNameBgColor(context);
                }

                LocalFilterItem itemData = new LocalFilterItem(
                    groupInfo,
                    textBg,
                    filterInfo);

                // Matching uses only the filter id, not the group, and the flag is set explicitly
                // either way, so the initial state does not depend on the LocalFilterItem
                // constructor.
                if (selGroupInfo != null && selGroupInfo.getSelFilterInfo() != null
                        && selGroupInfo.getSelFilterInfo().getFilterId() == filterInfo.getFilterId()) {
                    itemData.setSelected(true);
                } else {
                    itemData.setSelected(false);
                }

                itemDatas.add(itemData);
            }
        }
    }

    //
    // 以下是界面渲染绑定.
    //
    private void bindCloudItem(BaseViewHolder itemView, CloudFilterItem item) {
        if (item == null) {
            return;
        }

        ImageView filterImageView = (ImageView) itemView.getView(R.id.filter_image_view);
        ImageView filterPressedImageView = (ImageView) itemView.getView(R.id.filter_pressed);
        View filterGroupView = itemView.getView(R.id.filter_group);
        ImageView cloudStateView = (ImageView) itemView.getView(R.id.state);

        // The preview is decoded as a bitmap of thumbSize by thumbSize, and
        // DiskCacheStrategy.RESOURCE keeps the decoded result rather than the original download in
        // Glide's disk cache.
        RequestBuilder requestBuilder = Glide.with(context)
            .asBitmap().load(item.getPreviewUrl());
        requestBuilder =  (RequestBuilder) requestBuilder.override(thumbSize, thumbSize);
        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestBuilder.into(filterImageView);

        // The overlay shows its colour only while the view is pressed; see createPressedDrawable.
        filterPressedImageView.setImageDrawable(createPressedDrawable(item.getPressedColor()));
        // Locked groups show the store icon and unlocked ones the download icon.
        cloudStateView.setImageResource(item.isLocked()
            ? R.drawable.sticker_tabbar_store
            : R.drawable.sticker_tabbar_download);

        filterGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // For an unsupported cloud group the dialog consumes the click, so no
                    // callbacks fire and nothing is flagged.
                    if (showNotSupportedDialog(item.getGroupInfo())) {
                        return;
                    }

                    // Clearing runs before the group callback and before this item is flagged, so
                    // a reset done by the listener cannot undo the new highlight; the full rebind
                    // then refreshes every row.
                    listener.onSelectionCleared();
                    listener.onGroupSelected(item.getGroupInfo());

                    item.setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void bindLocalItem(BaseViewHolder itemView, LocalFilterItem item) {
        if (item == null) {
            return;
        }

        ImageView filterImageView = (ImageView) itemView.getView(R.id.filter_image_view);
        IconFontTextView filterPressedImageView = (IconFontTextView) itemView.getView(R.id.filter_pressed);
        TextView labelTextView = (TextView) itemView.getView(R.id.filter_text);
        View filterGroupView = itemView.getView(R.id.filter_group);

        if (listener != null) {
            // Thumbnail loading for local filters is left entirely to the listener.
            listener.loadThumb(filterImageView, item.getFilterInfo());
        }
        labelTextView.setText(item.getFilterInfo().getName(context));
        labelTextView.setBackgroundColor(item.getTextBgColor());
        filterPressedImageView.setBackgroundColor(item.getPressedColor());
        // The R.id.filter_pressed view acts as the selection marker here and is visible only while
        // the item's flag is set.
        filterPressedImageView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        filterGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (showNotSupportedDialog(item.getGroupInfo())) {
                        return;
                    }

                    applySelection(item);
                }
            }
        });
    }

    /**
     * 点击item时的选中逻辑.
     */
    private void applySelection(LocalFilterItem item) {
        selectItem(item, false);
    }

    /**
     * 在外部都能触发item选中 需要更新界面高亮
     */
    private void selectItem(LocalFilterItem item, boolean fromDefaultSelection) {
        if (listener != null) {
            // Same order as a cloud click: clear, notify, flag, rebind. The other items' flags are
            // reset only if onSelectionCleared does so, and with no listener not even this item is
            // highlighted.
            listener.onSelectionCleared();
            listener.onFilterSelected(item.getGroupInfo(), item.getFilterInfo(), fromDefaultSelection);

            item.setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true, which consumes the click, only for cloud groups that are not supported. Cancel
     * dismisses the dialog; install opens this app in Google Play (CloudInstaller) to update it.
     */
    private boolean showNotSupportedDialog(FilterGroupInfo data) {
        // Only a cloud group whose isSupport is false gets the dialog; local groups always pass
        // through.
        if (!(data.isCloudData() && !data.isSupport())) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.gallevio_imagelib_filter_not_suppert_message);
        builder.setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.base_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudInstaller.openStoreRating();
            }
        });
        builder.show();

        return true;
    }

    private Drawable createPressedDrawable(int overlayColor) {
        // Only the pressed state has a drawable, so in every other state the overlay draws nothing
        // over the preview.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(
            new int[]{android.R.attr.state_pressed},
            new ColorDrawable(overlayColor));

        return drawable;
    }
}
