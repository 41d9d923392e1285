/*
 * Fills one grid cell for a picture or video taken from a MediaItemData. The constructor looks up
 * the child views into fields inherited from MediaItemViewHolder. bind shows the video duration,
 * derives the selection badges from the item's imageCount and ImageContainer's total count, and
 * attaches one shared click listener to the cell, the preview button and the remove icon, each
 * tagged with the adapter position. It then loads the thumbnail through Glide, unless told not to.
 */
package com.bravonex.app.release;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravonex.app.R;
import com.bravonex.app.videogrid.VideoMetadata;
import com.bravonex.videolib.util.TimeFormatter;

import java.io.File;

public class ImageItemViewHolder extends MediaItemViewHolder {

    /**
     * Every view that bind touches must be found here. videoLabel is not looked up and stays null
     * in this holder.
     */
    public ImageItemViewHolder(View view) {
        super(view);
        thumbnail = (ImageView) view.findViewById(R.id.grid_image);

        previewButton = view.findViewById(R.id.btn_preview);

        checkedBackground = (ImageView) view.findViewById(R.id.item_checked_bg);
        timeText = (TextView) view.findViewById(R.id.time);

        selectCountText = (TextView) view.findViewById(R.id.select_count);

        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        removeIcon = view.findViewById(R.id.remove_icon);
        resolutionText = (TextView) view.findViewById(R.id.tvResolution);
    }

    /**
     * Makes the thumbnail square. Its layout params must be MarginLayoutParams, or the cast fails.
     * The checked background gets new RelativeLayout params of the same size, which replace its
     * previous ones.
     */
    public void setThumbSize(int thumbSize) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)thumbnail.getLayoutParams();
        params.width = thumbSize;
        params.height = thumbSize;
        thumbnail.setLayoutParams(params);
        checkedBackground.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize, thumbSize));
    }

    @Override
    public void bind(com.bumptech.glide.RequestManager requestManager, MediaItemData mediaData,
        View.OnClickListener listener, int position, boolean shouldLoad) {
        this.item = mediaData;
        // Holders are recycled, so the position tag and listeners are set again on every bind; the
        // shared listener reads the tag to find the clicked item.
        itemView.setTag(position);
        itemView.setOnClickListener(listener);

        // For a video the duration is read straight from the metadata cache and formatted before
        // any image loads.
        if(ScreenUtils.isVideo(item.path)){
            VideoMetadata metadata = VideoMetadataCache.COMPANION.getCache().getVideoMetadata(item.path);
            timeText.setVisibility(View.VISIBLE);
            String str = TimeFormatter.formatDuration(metadata.getDuration());
            timeText.setText(str);
        }else{
            timeText.setVisibility(View.GONE);
        }

        // A non-positive imageCount means the item is not selected: the badges and the remove icon
        // are hidden and the preview button is shown.
        if (item.imageCount <= 0) {
            selectCountText.setVisibility(View.GONE);
            checkedBackground.setVisibility(View.GONE);
            removeIcon.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
        } else {
            // When only one item is selected overall, the count badge and the remove icon are
            // hidden, but the checked background still shows.
            if(ImageContainer.getInstance().getImageCount() == 1){
                selectCountText.setVisibility(View.GONE);
                removeIcon.setVisibility(View.GONE);
            }else{
                selectCountText.setVisibility(View.VISIBLE);
                selectCountText.setText(String.valueOf(item.imageCount));
                removeIcon.setVisibility(View.VISIBLE);
            }
            checkedBackground.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.GONE);
        }
        previewButton.setClickable(true);
        previewButton.setOnClickListener(listener);
        previewButton.setTag(position);

        removeIcon.setClickable(true);
        removeIcon.setOnClickListener(listener);
        removeIcon.setTag(position);

        // When loading is skipped, the views above are updated but the thumbnail keeps whatever it
        // showed before.
        if (!shouldLoad) return;

        final String path = item.path;
        // Valid URLs are loaded as strings, and local pictures and videos as Files. Every branch
        // decodes at the thumb size from the base class, crops to center, caches the decoded
        // resource on disk, shows a grey placeholder and skips the crossfade.
        if(URLUtil.isValidUrl(path)){
            requestManager.load(path).centerCrop().override(thumbWidth, thumbHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.pg_grey_100)
                .dontAnimate()
                .into(thumbnail);
        }else if(!ScreenUtils.isVideo(path)){
            requestManager.load(new File(path)).centerCrop().override(thumbWidth, thumbHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.pg_grey_100)
                .dontAnimate()
                .into(thumbnail);
        }else {
            requestManager.load(new File(path)).centerCrop().override(thumbWidth, thumbHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.pg_grey_100)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                // Sets the duration text again once the frame is ready. Returning false lets Glide
                // still put the drawable into the thumbnail.
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                    Target<Drawable> target, DataSource dataSource,
                    boolean isFirstResource) {
                    VideoMetadata videoMetadata = VideoMetadataCache.COMPANION.getCache().getVideoMetadata(item.path);
                    String str = TimeFormatter.formatDuration(videoMetadata.getDuration());
                    timeText.setText(str);
                    return false;
                }

                // Returning false leaves failure handling to Glide's default path.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                    return false;
                }
            }).into(thumbnail);
        }
    }
}
