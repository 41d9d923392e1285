/*
 * Fills one grid cell for a picture or video. It differs from ImageItemViewHolder in that it shows
 * a video label, keeps the preview button visible and has no remove icon. bind sets the video
 * label and duration, derives the count badge and checked background from the item's imageCount
 * and ImageContainer's total count, tags the views with the adapter position for one shared click
 * listener, and then optionally loads the thumbnail through Glide.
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
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.videolib.util.TimeFormatter;

import java.io.File;

public class VideoItemViewHolder extends MediaItemViewHolder {

    /**
     * removeIcon and resolutionText are not looked up here and stay null; bind does not use them.
     */
    public VideoItemViewHolder(View view) {
        super(view);
        thumbnail = (ImageView) view.findViewById(R.id.grid_image);

        previewButton = view.findViewById(R.id.btn_preview);

        checkedBackground = (ImageView) view.findViewById(R.id.item_checked_bg);
        timeText = (TextView) view.findViewById(R.id.time);

        selectCountText = (TextView) view.findViewById(R.id.select_count);

        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoLabel = (IconFontTextView) view.findViewById(R.id.video_label);
    }

    /**
     * Makes the thumbnail square. The cast needs MarginLayoutParams, and the checked background
     * gets fresh RelativeLayout params of the same size.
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
        itemView.setTag(position);
        itemView.setOnClickListener(listener);

        // Both branches make the preview button clickable with the shared listener; only the video
        // label and duration differ. The preview button's visibility is never changed here.
        if(ScreenUtils.isVideo(item.path)){
            videoLabel.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            previewButton.setClickable(true);
            previewButton.setOnClickListener(listener);
            VideoMetadata metadata = VideoMetadataCache.COMPANION.getCache().getVideoMetadata(item.path);
            String str = TimeFormatter.formatDuration(metadata.getDuration());
            timeText.setText(str);
        }else{
            videoLabel.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            previewButton.setOnClickListener(listener);
            previewButton.setClickable(true);
        }

        // A non-positive imageCount hides the count badge and the checked background.
        if (item.imageCount <= 0) {
            selectCountText.setVisibility(View.GONE);
            checkedBackground.setVisibility(View.GONE);
        } else {
            // When only one item is selected overall, the count badge is hidden but the checked
            // background still shows.
            if(ImageContainer.getInstance().getImageCount() == 1){
                selectCountText.setVisibility(View.GONE);
            }else{
                selectCountText.setVisibility(View.VISIBLE);
                selectCountText.setText(String.valueOf(item.imageCount));
            }
            checkedBackground.setVisibility(View.VISIBLE);
        }
        // Set on every bind, because the holder is recycled and the listener reads this tag to
        // find the item.
        previewButton.setTag(position);

        // When skipped, the thumbnail keeps whatever it showed before.
        if (!shouldLoad) return;

        final String path = item.path;
        // URLs load as strings and local files as Files, all at the base class's thumb size,
        // center-cropped, disk-cached as decoded resources, with a grey placeholder and no
        // animation.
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
        }else{
            requestManager.load(new File(path)).centerCrop().override(thumbWidth, thumbHeight)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.pg_grey_100)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                // Reads the metadata for the captured path of this load, not the holder's current
                // item. Returning false lets Glide still set the drawable.
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                    Target<Drawable> target, DataSource dataSource,
                    boolean isFirstResource) {
                    String str = TimeFormatter.formatDuration(VideoMetadataCache.COMPANION.getCache().getVideoMetadata(path).getDuration());
                    timeText.setText(str);
                    return false;
                }

                // Returning false leaves failure handling to Glide.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                    return false;
                }
            }).into(thumbnail);
        }
    }
}
