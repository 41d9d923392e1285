/*
 * Base for the grid cell holders and the item data they display. The constructor computes the
 * thumbnail decode size once from the screen size taken from the metadata cache. Subclasses find
 * their child views and implement bind. The nested classes carry each cell's data, including
 * marker items for empty and add cells.
 */
package com.bravonex.app.release;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.baselib.view.IconFontTextView;

import kotlin.Pair;

public abstract class MediaItemViewHolder extends RecyclerView.ViewHolder {
    public MediaItemData item;

    public View removeIcon;
    public TextView resolutionText;

    public ImageView thumbnail;
    public TextView timeText;
    public IconFontTextView videoLabel;

    public TextView selectCountText;
    public ImageView checkedBackground;
    public View previewButton;

    /**
     * Each value is one fifth of the screen dimension, using integer division; for example, a
     * 1080×2340 screen gives 216×468.
     */
    protected int thumbWidth;
    protected int thumbHeight;

    public MediaItemViewHolder(View view) {
        super(view);
        final Pair<Integer, Integer> screenSize =
            VideoMetadataCache.COMPANION.getCache().getScreenSize(view.getContext());
        thumbWidth = screenSize.getFirst() / 5;
        thumbHeight = screenSize.getSecond() / 5;
    }

    /**
     * When shouldLoad is false, implementations update the views but start no image load.
     */
    public abstract void bind(com.bumptech.glide.RequestManager requestManager, MediaItemData mediaData,
        View.OnClickListener listener, int position, boolean shouldLoad);


    /**
     * Item with an empty path.
     */
    public static class EmptyMediaItem  extends MediaItemData {
        public EmptyMediaItem() {
            super("");
        }
    }

    public static  class MediaItemBase {

    }
    public static  class MediaItemData extends MediaItemBase {
        public String path;
        public String thumbUrl;
        public String title;
        /**
         * In bind, a value of 0 or less means not selected, and a positive value is shown as the
         * selection count.
         */
        public int imageCount = 0;
        public String extra;
        public String key;
        public String dateText;
        public String subtitle;
        public Boolean isAddButton = false;

        public String mimeType;

        public MediaItemData(String path) {
            this.path = path;
        }
    }

    /**
     * Marks the cell that adds media through isAddButton; its path is empty.
     */
    public static class AddMediaItem extends MediaItemData {
        public AddMediaItem() {
            super("");
            isAddButton = true;
        }
    }
}
