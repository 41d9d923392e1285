/*
 * Shows a horizontally scrolling strip of clip thumbnails for the active video editor and keeps it
 * in step with playback. Scroll gestures, the progress bar and item taps all become a seek on the
 * VideoEditController, and the controller reports position back through the VideoTimelineListener
 * callbacks. Positions move between these parts as fixed-point values from 0 to 1024, scaled by
 * the strip's scrollable width or the video duration. The scrollable width is cached in
 * scrollRange, where 0 means not yet measured. Each path re-measures it lazily, because layout may
 * not be done when the first callback arrives.
 */
package com.bravonex.app.release;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bravonex.app.R;
import com.bravonex.app.video.HorizontalProgressViewEx;
import com.bravonex.app.video.HorizontalScrollViewEx;
import com.bravonex.app.video.ScrollImageViewEx;
import com.bravonex.app.video.VideoTimelineListener;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.ViewUtils;
import com.bravonex.baselib.glide.GlideTransform;

public class FragmentVideoTimeline extends CommonBaseFragment implements AdapterView.OnItemClickListener, VideoTimelineListener {

	protected VideoEditController videoController;

	protected LayoutInflater inflater = null;

	protected PhotoGridActivity activity = null;

	private HorizontalScrollViewEx scrollView = null;

	private TimelineAdapter adapter;
	
	private ScrollImageViewEx scrollImageView = null;
	
	private HorizontalProgressViewEx progressView = null;
	
	/**
	 * Container width minus viewport width; 0 means unknown and is recomputed on next use.
	 */
	private int scrollRange = 0;
	
	/**
	 * Pending 0..1024 position saved while scrollRange was still 0; the layout listener applies it
	 * once the width is known, then clears it.
	 */
	private int progressRatio = 0;
	
	private int itemHeight;

	/**
	 * Set by resetScrollRange so the next position update re-measures the progress image's screen
	 * width.
	 */
	private boolean resetPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemHeight = (int) getResources().getDimension(R.dimen.video_timeline_item_height);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != videoController) {
			videoController.setTimelineListener((VideoTimelineListener)null);
			videoController = null;
		}
		activity = null;
		if (null != scrollView) {
			scrollView.release();
			scrollView = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (PhotoGridActivity) getActivity();
		// When the current editor is not a video editor, the fragment asks to close itself and
		// returns a bare layout with no listeners attached.
		if (!(activity.currentEditor instanceof VideoEditController)) {
			activity.closeFragment("FragmentVideoTimeline");
			return inflater.inflate(R.layout.fragment_video_timeline, container, false);
		}

        videoController = (VideoEditController)activity.currentEditor;
        
        this.inflater = inflater;

		View view = inflater.inflate(R.layout.fragment_video_timeline, container, false);
		try {
			scrollView = (HorizontalScrollViewEx)view.findViewById(R.id.video_timeline);
			adapter = new TimelineAdapter();
			scrollView.setAdapter(adapter);
			scrollView.setOnItemClickListener(this);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				boolean moved = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						moved = false;
						break;
					case MotionEvent.ACTION_MOVE:
						moved = true;
						break;
					case MotionEvent.ACTION_UP:
						if (moved) {
							moved = false;
						}
						break;
					}
					return false;
				}
			});
			scrollView.setOnTimelineSeekListener(new OnSeekListener() {
				
				@Override
				public void onSeek(float scrollX) {
					// Example: scrollX 300 with container 1320 and viewport 720 gives range 600
					// and ratio 0.5. A 10000 ms video then seeks to 5000, and the progress image
					// is set to 512.
					if (0 == scrollRange) {
						scrollRange = scrollView.getContainer().getWidth() - scrollView.getWidth();
					}
					if (null != scrollImageView && 0 == scrollImageView.getScreenWidth()) {
						scrollImageView.setScreenWidth(scrollView.getContainer().getWidth() > scrollView.getWidth() ?
								scrollView.getWidth() : scrollView.getContainer().getWidth());
					}
					// Until layout gives a positive width difference, a scroll cannot map to a
					// position, so nothing is seeked.
					if (0 == scrollRange) {
						return;
					}

					float ratio = scrollX / scrollRange;
					// Only the lower bound is clamped; overscroll past the start would otherwise
					// give a negative seek time.
					if (ratio < 0)
						ratio = 0f;

					videoController.setPlaying(false, false);
					videoController.pausePreview();
					videoController.seekTo((int) (ratio * videoController.getDuration()));

					scrollImageView.setProgress((int) (ratio * 1024), false);
				}
				
			});
			scrollView.setGlobalLayoutListener(new OnLayoutListener() {

				@Override
				public void onLayoutChanged() {
					if (null != scrollView.getContainer()) {
						if (0 == scrollRange) {
							scrollRange = scrollView.getContainer().getWidth() - scrollView.getWidth();
						}
						if (scrollRange > 0 && 0 != progressRatio) {
							// Multiplication binds tighter than the shift, so this is (scrollRange
							// * progressRatio) / 1024, e.g. 600 * 256 >> 10 = 150 px.
							scrollView.scrollToPosition(scrollRange * progressRatio >> 10, 0);
							progressRatio = 0;
						}
					}
				}
				
			});
			
			progressView = (HorizontalProgressViewEx)view.findViewById(R.id.video_timeline_view);
			scrollImageView = (ScrollImageViewEx)view.findViewById(R.id.video_timeline_progress);
			// The progress image's width is the smaller of content width and viewport width, so a
			// short strip that fits on screen uses its own width.
			scrollImageView.setScreenWidth(scrollView.getContainer().getWidth() > scrollView.getWidth() ?
					scrollView.getWidth() : scrollView.getContainer().getWidth());
			
			scrollImageView.setGlobalLayoutListener(new OnLayoutListener() {

				@Override
				public void onLayoutChanged() {
					if (null == scrollView || null == scrollImageView) {
						return;
					}
					scrollImageView.setScreenWidth(scrollView.getContainer().getWidth() > scrollView.getWidth() ?
							scrollView.getWidth() : scrollView.getContainer().getWidth());
				}
				
			});
			
			progressView.setScrrollImageViewEx(scrollImageView);
			progressView.setOnTimelineSeekListener(new OnSeekListener() {
				
				@Override
				public void onSeek(float xRatio) {
					// The progress view reports a horizontal ratio, which the scroll image turns
					// into a 0..1024 progress. That value drives both the strip scroll and the
					// seek time (progress / 1024 of the duration).
					int progress = scrollImageView.getProgressAt(xRatio);
					if (progress < 0)
						progress = 0;

					videoController.setPlaying(false, false);
					videoController.pausePreview();

					if (0 == scrollRange) {
						scrollRange = scrollView.getContainer().getWidth() - scrollView.getWidth();
					}
					if (null != scrollImageView && 0 == scrollImageView.getScreenWidth()) {
						scrollImageView.setScreenWidth(scrollView.getContainer().getWidth() > scrollView.getWidth() ?
								scrollView.getWidth() : scrollView.getContainer().getWidth());
					}

					if (scrollRange > 0) {
						scrollView.scrollTo(scrollRange * progress >> 10, 0);
					}

					videoController.seekTo((int) (progress / 1024f * videoController.getDuration()));
				}
			});
			
			if (null != videoController) {
				videoController.setTimelineListener(this);
			}
		} catch (Exception ex) {
		}
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Taps are ignored while the activity reports itself busy.
			if (activity.isBusy) {
				return;
			}

			// Clip index becomes a 0..1024 position, e.g. item 2 of 8 clips gives (2 << 10) / 8 =
			// 256.
			int scrollX = ((position << 10) / videoController.clips.length);
			videoController.pausePreview();
			
			if (scrollRange > 0)
				scrollView.smoothScrollTo(scrollRange * scrollX >> 10, 0);

			scrollImageView.setProgress(scrollX, scrollImageView.getVisibility() == View.VISIBLE);
			
			videoController.seekToItem(position);
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void onScrollPositionChanged(int progress, int maxProgress) {
		if (0 == maxProgress) {
			return;
		}

		// position scaled to 0..1024
		int scrollX = (progress << 10) / maxProgress;
		if (null != scrollView && null != scrollView.getContainer()) {
			if (0 == scrollRange) {
				scrollRange = scrollView.getContainer().getWidth() - scrollView.getWidth();
			}
			if (scrollRange > 0) {
				scrollView.scrollToPosition(scrollRange * scrollX >> 10, 0);
				progressRatio = 0;
			} else {
				// Layout is not measured yet, so the position is saved for the layout listener to
				// apply.
				progressRatio = scrollX;
			}
			if ((null != scrollImageView && 0 == scrollImageView.getScreenWidth()) || resetPending) {
				resetPending = false;
				scrollImageView.setScreenWidth(scrollView.getContainer().getWidth() > scrollView.getWidth() ?
						scrollView.getWidth() : scrollView.getContainer().getWidth());
			}
		}
		if (null != scrollImageView) {
			scrollImageView.setProgress(scrollX, !isSeeking);
			// After a seek-to-end, exactly one following update passes false as the second
			// argument, then the flag clears.
			if (isSeeking) {
				isSeeking = false;
			}
		}
	}

	/**
	 * Set by updateScrollState when a seek reaches the end; consumed by the next
	 * onScrollPositionChanged.
	 */
	boolean isSeeking = false;
	@Override
	public void updateScrollState(boolean disable, boolean seekEnd) {
		if (seekEnd) {
			if (null != scrollImageView) {
				scrollImageView.setProgress(1024, false);	
			}
			if (null != scrollView) {
				// seek to end
				if (0 == scrollRange) {
					scrollRange = scrollView.getContainer().getWidth() - scrollView.getWidth();
				}
				if (scrollRange > 0)
					scrollView.scrollToPosition(scrollRange, 0);
			}
			isSeeking = true;
		}
		if (null != scrollView) {
			scrollView.setScrollingEnabled(!disable);
		}
	}

	private class TimelineAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getTimelineItem(position);
		}

		@Override
		public int getCount() {
			// The item count follows the controller's images array; the list is empty when there
			// is no controller or no images.
			if (null != videoController && null != videoController.images)
				return videoController.images.length;
			return 0;
		}

		public ImageInfo getTimelineItem(int position) {
			return videoController.images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (null == convertView) {
				itemView = inflater.inflate(R.layout.video_timeline_item, null);
			}

			ImageInfo item = getTimelineItem(position);
			// A non-null cachedName marks a GIF item, whose thumbnail is loaded from that cached
			// name instead of the display name.
			final boolean isGif = null != item.cachedName;
			boolean isGifCenterCrop = isGif || ImageContainer.getInstance().isFitVideoEdit();
			final String fileName = isGif ? item.cachedName : item.getDisplayName();
			RequestBuilder<Drawable> build = Glide.with(FragmentVideoTimeline.this)
					.load(fileName);
			RequestOptions imageOptions = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.b)
					.n()
					.b(GlideTransform.create())
					.h()
					.override(itemHeight,itemHeight);
			// Both branches request a square of itemHeight; the flag only picks which of the two
			// final option calls is applied.
			if(isGifCenterCrop){
				imageOptions.h();
			}else{
				imageOptions.l();
			}
				
			build.apply(imageOptions)
					.into((ImageView)ViewUtils.findView(itemView, R.id.thumbnail));
			return itemView;
		}
	}

	/**
	 * Forces the scroll distance and progress image width to be measured again on the next
	 * callback, e.g. after the content width changes.
	 */
	private void resetScrollRange() {
		if (null != scrollView) {
			scrollView.reset();
		}
		resetPending = true;
		scrollRange = 0;
	}

	public void resetTimeline() {
		if (null != videoController) {
			videoController.setTimelineListener(this);
		}
		resetScrollRange();
	}
	
	public interface OnSeekListener {
		void onSeek(float xRatio);
	}
	
	public interface OnLayoutListener {
		void onLayoutChanged();
	}

}
