/*
 * Shows the video as a horizontal strip of thumbnails, one per 4000 ms of the trimmed range, and
 * converts scrolling into playback times. onCreate reads the path, speed and start and end times
 * from the arguments, measures the screen and thumbnail width, and computes the trimmed duration
 * from the media file. onCreateView builds the thumbnail items, computes the largest scroll
 * distance and shows the total time scaled by speed. The scroll listener turns the first visible
 * child's offset into a time in microseconds, updating the current time label while scrolling and
 * asking the host to seek when scrolling stops; seekTo maps a time back to a scroll position.
 */
package com.bravonex.app.videoedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravonex.app.R;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.databinding.TimelineBinding;
import com.bravonex.app.release.VideoThumHorizontalScrollView;
import com.bravonex.app.videoedit.adapter.ThumbAdapter;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.hlistview.AbsHListView;
import com.bravonex.videolib.util.MediaInfo;
import com.bravonex.videolib.util.TimeFormatter;

import java.util.ArrayList;

/**
 * 视频编辑页的时间线
 */
public class FragmentPreviewTimeLine extends Fragment implements VideoThumHorizontalScrollView.OnHSChangeListener {
    public interface Listener {
        void onSeekRequested(long positionUs);
        void onScrollSettled();
    }

    private static final String KEY_VIDEO_PATH = "key_video_path";
    private static final String KEY_SPEED = "key_speed";
    private static final String KEY_VIDEO_START_TIME_MS = "key_video_start_time_ms";
    private static final String KEY_VIDEO_END_TIME_MS = "key_video_end_time_ms";

    private TimelineBinding binding;
    private Listener listener;

    // 缩略图宽度（像素）
    private int thumbWidth;

    // 每秒对应的像素数（一张缩略图对应4秒）
    private float pixelsPerUnit;

    // 屏幕宽度的一半（像素）
    private int centerOffset;

    // video最大滚动长度
    private int maxScrollPx;

    // 视频时长（毫秒）
    private int durationMs;

    private String videoPath;
    private float speed = 1.0f;
    private long seekPositionMs = 0;

    private int startMs = 0;
    /**
     * Integer.MAX_VALUE means no end limit, so the media duration wins in the min() of onCreate.
     */
    private int endMs = Integer.MAX_VALUE;

    /**
     * 新建一个FragmentPreviewTimeLine实例
     *
     * @param path 视频路径
     * @param speed 视频变速值
     * @param startTime 视频开始时间
     * @param endTime 视频结束时间
     */
    public static FragmentPreviewTimeLine newInstance(
            @NonNull String path, float speed, int startTime, int endTime) {
        FragmentPreviewTimeLine fragment = new FragmentPreviewTimeLine();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_PATH, path);
        args.putFloat(KEY_SPEED, speed);
        args.putInt(KEY_VIDEO_START_TIME_MS, startTime);
        args.putInt(KEY_VIDEO_END_TIME_MS, endTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置视频播放的当前时间
     *
     * @param seekPositionMs 播放的当前时间
     */
    public void setSeekPosition(long seekPositionMs) {
        this.seekPositionMs = seekPositionMs;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString(KEY_VIDEO_PATH);
            speed = args.getFloat(KEY_SPEED, 1.0f);
            startMs = args.getInt(KEY_VIDEO_START_TIME_MS, 0);
            endMs = args.getInt(KEY_VIDEO_END_TIME_MS, Integer.MAX_VALUE);
        }

        centerOffset = DensityUtils.getScreenWidth(TheApplication.getAppContext()) / 2;
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.video_edit_timeline_thumb_size);
        // Example: a 120 px thumbnail gives 30 px per second, because each thumbnail covers four
        // seconds.
        pixelsPerUnit = thumbWidth / 4f;

        MediaInfo info = new MediaInfo();
        info.load(videoPath, -1, -1);
        // Example: a 20000 ms video with start 3000 and end 15000 gives min(20000, 15000) - 3000 =
        // 12000 ms.
        durationMs = (int) (Math.min(info.getDuration(), endMs) - startMs);
    }

    /**
     * 设置变速信息
     *
     * @param speed 变速值
     */
    public void setSpeed(float speed) {
        // Writes through binding, so it must only run once onCreateView has created the view.
        // Example: 12000 ms at speed 2 shows a total of 6000 ms.
        this.speed = speed;
        long time = (long) (durationMs / this.speed);
        binding.totalTime.setText("Total " + TimeFormatter.format(time, 3000L,
                TimeFormatter.getDefaultStyle(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TimelineBinding.inflate(inflater, container, false);

        // 每张缩略图对应4000毫秒
        int thumNum = durationMs / 4000;
        // Rounds up so a partial last segment still gets a thumbnail; example: 10000 ms gives 2
        // full thumbnails plus 1 for the remaining 2000 ms, 3 in all.
        if (durationMs % 4000 != 0) {
            thumNum++;
        }

        // 设置adapter
        ThumbAdapter adapter = new ThumbAdapter(getActivity(), buildThumbs(videoPath, thumNum));
        adapter.setProgress(durationMs, 4000);
        binding.thumbList.setThumnailNum(thumNum);
        binding.thumbList.setOnHSChangeListener(this);
        binding.thumbList.setAdapter(adapter);
        binding.thumbList.setOnScrollListener(scrollListener);

        // 计算得到video的最大滑动像素数
        maxScrollPx = thumbWidth * (thumNum - 1) + adapter.getLastThumbWidth();

        // Runs after binding exists so the total time label can be set; it also stores the speed
        // from the arguments again.
        setSpeed(speed);
        return binding.getRoot();
    }

    private ArrayList<MediaInfo> buildThumbs(String path, int count) {
        ArrayList<MediaInfo> items = new ArrayList<MediaInfo>();
        for (int i = 0; i < count; i++) {
            MediaInfo info = new MediaInfo();
            info.path = path;
            // Thumbnail i starts at i * 4000 ms after the trim start; example: with start 3000,
            // the third thumbnail starts at 11000 ms.
            info.startTimeMs = i * 4000 + startMs;
            items.add(info);
        }

        return items;
    }

    private AbsHListView.OnScrollListener scrollListener = new AbsHListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) {
            // 1: 手指拖动中, 0: 停止滚动
            if (scrollState == 1) {
                if (listener != null) {
                    listener.onScrollSettled();
                }
            } else if (scrollState == 0) {
                // The first visible child's left edge is zero or negative, so it is negated to get
                // how far that thumbnail has scrolled past the edge.
                int index = view.getFirstVisiblePosition();
                View itemView = view.getChildAt(0);
                int offset = itemView.getLeft();
                long positionUs = positionToMs(index, offset * -1);

                if (listener != null) {
                    listener.onSeekRequested(positionUs);
                }
            }
        }

        @Override
        public void onScroll(AbsHListView view, int firstVisible, int visibleCount, int totalCount) {
            View v = view.getChildAt(0);
            if (v == null) {
                return;
            }

            long time;
            int offset = v.getLeft();
            long positionUs = positionToMs(firstVisible, offset * -1);
            // positionToMs returns microseconds, so dividing by 1000 gives the milliseconds passed
            // to the formatter.
            time = positionUs / 1000L;
            binding.currentTime.setText(TimeFormatter.format(time, 0L, TimeFormatter.getDefaultStyle(), TimeFormatter
                    .TimeFormat.PRECISE_TO_DECISECOND));
        }

        // 将滚动位置换算为时间（微秒）
        private long positionToMs(int index, int offset) {
            long time;
            float px;
            // Speed scales the pixels per second, so the same scroll distance maps to a shorter
            // time when speed is above 1. Example: 30 px per second at speed 2 gives 60 px per
            // second, and index 0 with offset 90 gives 90 / 60 * 1E06 = 1,500,000.
            float unitWidth = pixelsPerUnit * speed;
            if (index == 0) {
                px = offset;
            } else {
                px = index * thumbWidth + offset + centerOffset;
            }

            // At or past the largest scroll distance, the result is clamped to the whole trimmed
            // duration divided by speed, in microseconds.
            if (px >= maxScrollPx) {
                time = (long) (durationMs * 1000L / speed);
            } else {
                time = (long) (px / unitWidth * 1E06F);
            }

            return time;
        }
    };


    /**
     * 根据时间戳滑动元素
     *
     * @param us 时间戳（微秒）
     */
    public void seekTo(long us) {
        // Maps a time to a negative left offset of the first item. Example: 2,000,000 at 30 px per
        // second gives -60 px; speed is not applied here.
        float px = us * -1.0f / 1E06F * pixelsPerUnit;
        binding.thumbList.setSelectionFromLeft(0, (int) px);
    }

    @Override
    public boolean isPlaybackActive() {
        return false;
    }
}
