/*
 * Detail dialog for a sticker pack, built on BasePGDetailDialog. newInstance stores the pack and
 * its options as arguments, and the base class calls the overridden hooks to adjust extra views,
 * bind the title, description and a three-column preview grid, resolve the archive path and set up
 * the download. Preview items come from the pack's archive file names. Each grid cell loads its
 * image with Glide, from the unpacked local file when containsResource reports the pack as present
 * and otherwise from the preview URL at the same position. After a successful download the dialog
 * closes itself for two specific source values.
 */
package com.bravonex.app.release.sticker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.release.StickerPreviewItem;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.BaseDetailDialog;
import com.bravonex.app.store.ui.BasePGDetailDialog;
import com.bravonex.baselib.resources.BaseResourcesInfo;

import java.util.ArrayList;
import java.util.List;

public class StickerPreViewDialogFragment extends BasePGDetailDialog<StickerInfo> {

    private ArrayList<StickerPreviewItem> previewItems = new ArrayList<>();
    private StickerPreviewAdapter previewAdapter;

    /**
     * The download callback and ad loader are handed to setters on the instance, while the pack,
     * source byte, banner flag and an optional tag go into the arguments bundle; a null or empty
     * extraTag is left out.
     */
    public static StickerPreViewDialogFragment newInstance(StickerInfo resource, byte source,
            RewardedAdmobAdLoader adManager, BaseDetailDialog.DownloadCallback downloadCallback,
            String extraTag, boolean isBannerDetail) {
        StickerPreViewDialogFragment fragment = new StickerPreViewDialogFragment();
        fragment.setDownloadCallback(downloadCallback);
        fragment.setAdManager(adManager);

        Bundle bundle = new Bundle();
        bundle.putParcelable("resourceInfo", resource);
        bundle.putByte("source", source);
        bundle.putBoolean("is_home_banner", isBannerDetail);
        if (!TextUtils.isEmpty(extraTag)) {
            bundle.putString("extra_detail_tag", extraTag);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setupSubclassViews() {
        // The download button's bottom margin changes to the dp9 dimension only while the premium
        // link is visible; the button must already have RelativeLayout params, or the cast throws.
        if(bePremiumLink.getVisibility() == View.VISIBLE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cloudlib_dp9);
            downloadButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void bindSubclassData() {
        titleView.setText(getDisplayTitle());
        // The description format receives the number of preview URLs, which is 0 when the pack or
        // its URL array is null.
        String previewContent =
                String.format(getResources().getString(R.string.detail_dialog_sticker), getPreviewCount());
        descriptionView.setText(previewContent);

        // The list is filled before the adapter is built on it, and the adapter keeps that same
        // list object.
        buildPreviewItems(resource);

        previewAdapter = new StickerPreviewAdapter(previewItems);
        gridView.setNumColumns(3);
        gridView.setAdapter(previewAdapter);

        if (gridViewParent != null) {
            // stickerBg is passed to setBackgroundColor as a color int.
            gridViewParent.setBackgroundColor(resource.stickerBg);
        }
    }

    private int getPreviewCount() {
        if(resource == null || resource.previewUrl == null) {
            return 0;
        }

        return resource.previewUrl.length;
    }

    private String getDisplayTitle() {
        if (resource != null) {
            return resource.getDisplayName();
        }
        return "";
    }

    @Override
    protected void initDownloader() {
        super.initDownloader();
        resource.setLockState(4);
        StickerDownloadManager.unlockSticker(resource.packageName);
    }

    @Override
    protected String resolveArchivePath(){
        if (resource == null) {
            return null;
        }
        // The archive (zip) is downloaded here and unpacked into the pack's resource directory.
        return ResourcePathHelper.getArchivePath((BaseResourcesInfo) resource);
    }

    @Override
    public List<StickerInfo> getResourceList() {
        return StickerDownloadManager.getInstance().loadDownloadedList();
    }

    private void buildPreviewItems(StickerInfo sticker) {
        // Clearing first keeps a repeated bind from duplicating items.
        previewItems.clear();

        String[] previewFileNames = sticker.archivesContent;
        if (previewFileNames == null || previewFileNames.length <= 0) {
            return;
        }

        String prefix = ResourcePathHelper.getResourceDirectory(sticker);

        // index counts only the names that are kept, so the names {"a.png", "", "b.png"} give
        // items with index 0 and 1 and paths prefix+"a.png" and prefix+"b.png".
        int index = 0;

        // build preview
        for (String fileName : previewFileNames) {
            if (fileName == null || "".equals(fileName)) {
                continue;
            }

            StickerPreviewItem item = new StickerPreviewItem();
            item.packageName = sticker.packageName;
            item.path = prefix + fileName;
            item.sticker = sticker;
            item.index = index;
            item.isPreview = true;
            item.viewType = 3;
            item.enabled = true;

            previewItems.add(item);
            index++;
        }
    }

    public void loadPreview(int i, final PreviewHolder holder) {
        StickerPreviewItem item = (StickerPreviewItem) previewAdapter.getItem(i);

        String path;
        // A pack that is present reads its unpacked file; otherwise the preview URL at the grid
        // position is used, and a position outside previewUrl leaves the cell showing its
        // placeholder.
        if (containsResource(resource)) {
            path = item.path;
        } else {
            if (!isPreviewIndexValid(item.sticker, i)) {
                return;
            }
            path = item.sticker.previewUrl[i];
        }

        // Both callbacks return false, so Glide still sets the drawable or runs its own error
        // handling. onResourceReady only hides the placeholder text, and skips even that once the
        // fragment is invalid. DATA disk caching keeps the fetched source data.
        Glide.with(this).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (isFragmentInvalid()) {
                    return false;
                }

                holder.defaultIconView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().dontAnimate().into(holder.iconView);
    }

    private boolean isPreviewIndexValid(StickerInfo sticker, int i) {
        return sticker != null && sticker.previewUrl != null && i >= 0 && i < sticker.previewUrl.length;
    }

    @Override
    protected void onDownloadSuccess(Message msg) {
        super.onDownloadSuccess(msg);
        // With source 21 or 22 the dialog is dismissed once the base class has handled the
        // download; any other source leaves it open.
        if( source == 21 || source == 22 ) {
            dismiss();
        }
    }

    @Override
    protected String loadArguments() {
        return "sticker";
    }

    @Override
    protected int getStatsSource() {
        return 1;
    }

    /**
     * Adapter over previewItems; a recycled row reuses the PreviewHolder stored in its view tag.
     */
    private class StickerPreviewAdapter extends BaseAdapter {

        ArrayList<StickerPreviewItem> items;

        public StickerPreviewAdapter(ArrayList<StickerPreviewItem> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PreviewHolder holder = null;
            if (convertView != null) {
                holder = (PreviewHolder) convertView.getTag();
            } else {
                // load item
                convertView = LayoutInflater.from(activity).inflate(R.layout.preview_child_item, parent, false);

                holder = new PreviewHolder();
                convertView.setTag(holder);

                holder.iconView = convertView.findViewById(R.id.icon_item);
                holder.defaultIconView = convertView.findViewById(R.id.default_icon_item);
            }

            // The placeholder is set back to visible on every bind, because a recycled row may
            // still have it hidden from an earlier image; loadPreview hides it again when the new
            // image is ready.
            holder.defaultIconView.setVisibility(View.VISIBLE);

            loadPreview(position, holder);

            return convertView;
        }
    }

    /**
     * Keeps the two child views of one grid cell, so findViewById runs only when a row is first
     * inflated.
     */
    static class PreviewHolder {
        public ImageView iconView;
        public TextView defaultIconView;
    }
}
