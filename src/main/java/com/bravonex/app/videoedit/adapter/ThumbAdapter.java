/*
 * Lays out a horizontal strip of square video thumbnails, one per MediaInfo clip, each loaded by
 * Glide from the clip's path at its start time. Half the screen width of margin precedes the first
 * thumbnail and follows the last. The last thumbnail is cut to the fraction of a thumbnail given
 * by progress modulo total. setProgress supplies those two numbers, which take effect only when
 * views are next built.
 */
package com.bravonex.app.videoedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bravonex.app.R;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.glide.GlideTransform;
import com.bravonex.videolib.util.MediaInfo;

import java.util.List;

/**
 * Items come from clips rather than from ArrayAdapter's own list, which is why getCount and
 * getItem are overridden.
 */
public class ThumbAdapter extends ArrayAdapter {

	private List<MediaInfo> clips;
	private int thumbSize;
	/**
	 * This is the divisor for the partial width. setProgress must not set it to 0, because every
	 * width step takes progress % total.
	 */
	private int total = 4000;
	private int progress;
	/**
	 * Computed once, when the class is first loaded, from the application context's screen width.
	 */
	private static final int halfScreenWidth = DensityUtils.
			getScreenWidth(TheApplication.getAppContext()) / 2;

	@Override
	public Object getItem(int position) {
		return getClip(position);
	}

	public ThumbAdapter(Context context, List<MediaInfo> resultArray) {
		super(context, R.layout.video_edit_thumb_item);
		this.clips = resultArray;
		thumbSize = context.getResources().
			getDimensionPixelSize(R.dimen.video_edit_timeline_thumb_size);
	}

	public void setProgress(int progress, int total) {
		this.progress = progress;
		this.total = total;
	}

	public int getLastThumbWidth() {
		// Example: thumbSize 120, progress 6000 and total 4000 give 6000 % 4000 = 2000 and 120 *
		// 2000 / 4000 = 60. An exact multiple of total gives 0.
		return thumbSize * (progress % total) / total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbHolder holder = null;
		if (convertView == null) {
			holder = new ThumbHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_edit_thumb_item, null, false);
			holder.thumb = convertView.findViewById(R.id.video_thum);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.thumb.getLayoutParams();
			params.width = thumbSize;
			params.height = thumbSize;
			holder.thumb.setLayoutParams(params);
			convertView.setTag(holder);

		} else {
			holder = (ThumbHolder) convertView.getTag();
		}

		if (clips != null) {
			MediaInfo result = clips.get(position);
			holder.thumb.setTag(result);

			// Glide's frame time is in microseconds, so the thumbnail's start time is scaled by 1000.
			RequestOptions option = new RequestOptions()
				.frame(result.startTimeMs * 1000L);

			// Disk caching is off, and the bitmap is center-cropped and sized to a thumbSize
			// square.
			RequestBuilder<?> builder = Glide.with(TheApplication.getAppContext()).asBitmap().load(result.path)
				.apply(option).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().apply(GlideTransform.create());
			builder.override(thumbSize, thumbSize).into((holder.thumb));
		}

		// Layout params are reset on every call because a recycled view still holds the width,
		// margins and rule from its previous position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.thumb.getLayoutParams();

		int count = getCount();
		if (position == 0) {
			params.width = thumbSize;
			params.leftMargin = halfScreenWidth;
			// A single thumbnail is both first and last, so it takes both margins and the partial
			// width.
			if (count == 1) {
				/* 只有一张缩略图时它也是最后一张, 宽度按 (progress % total) / total 的比例裁剪 */
				params.rightMargin = halfScreenWidth;
				if (progress % total != 0) {
					params.width = (thumbSize * (progress % total)) / total;
				}
			} else {
				params.rightMargin = 0;
			}
			params.removeRule(RelativeLayout.CENTER_IN_PARENT);

		} else if (position == count - 1) {

			params.width = thumbSize;
			// When the remainder is 0, the last thumbnail keeps its full width.
			if (progress % total != 0) {
				params.width = (thumbSize * (progress % total)) / total;
			}
			params.rightMargin = halfScreenWidth;
			params.leftMargin = 0;
			params.removeRule(RelativeLayout.CENTER_IN_PARENT);

		} else {
			params.width = thumbSize;
			params.leftMargin = 0;
			params.rightMargin = 0;
			// Middle thumbnails are full size, with no margins, and centered in their cell.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}

		holder.thumb.setLayoutParams(params);
		holder.position = position;

		return convertView;
	}

	@Override
	public int getCount() {
		return clips != null ? clips.size() : 0;
	}

	public MediaInfo getClip(int position) {
		return clips != null ? clips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ThumbHolder {
		public ImageView thumb;
		public int position;
	}
}
