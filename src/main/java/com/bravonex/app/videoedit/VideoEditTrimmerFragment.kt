/*
 * Drives a video trim screen: it loads a local video, shows a strip of 15 frame thumbnails under a
 * two-handle range slider, and plays the chosen range in an ExoPlayer. The slider handles report
 * percentages, and these are turned into rangeStartMs and rangeEndMs, which drive the time labels,
 * seeks, the playback timer and the trim sent to TrimCallback. setVideoPath must be called before
 * the view is created, because onCreateView reads the path to measure the video and build the
 * player. On the first time the player finishes loading, the start and end handed in through the
 * arguments are applied. While playing, a coroutine advances playheadMs until the range end and
 * then pauses.
 */
package com.bravonex.app.videoedit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.databinding.FragmentVideoEditTrimmerBinding
import com.bravonex.app.databinding.VideoThumbItemBinding
import com.bravonex.app.release.VideoThumHorizontalScrollView
import com.bravonex.app.videoedit.view.VideoEditRangeSlider
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.glide.GlideTransform
import com.bravonex.baselib.hlistview.AbsHListView
import com.bravonex.videolib.util.MediaInfo
import com.bravonex.videolib.util.TimeFormatter
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoEditTrimmerFragment : CommonBaseFragment(), VideoThumHorizontalScrollView.OnHSChangeListener,
    VideoEditRangeSlider.RangeChangeListener, CoroutineScope {
    private val job = SupervisorJob()
    /**
     * Runs on the main thread, and the SupervisorJob lets onDetach cancel every coroutine launched
     * here in one call.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main
        .immediate.plus(job)

    /**
     * Handle positions as percentages of videoDurationMs, from 0 to 100.
     */
    private var progressLow: Float = 0f
    private var progressHigh: Float = 100f
    /**
     * Picks which edge onRangeChanged seeks to while paused: true for the range start, false for
     * the range end.
     */
    private var seekToStart: Boolean = true
    private var touchEnabled = true
    private var videoDurationMs: Long = 0
    private var rangeStartMs: Long = 0
    private var rangeEndMs: Long = 0
    private var playheadMs: Long = 0
    private var initialStartMs: Long = 0
    /**
     * Long.MAX_VALUE means no end was given, so the min() in onLoadingChanged takes the other
     * term.
     */
    private var initialEndMs: Long = Long.MAX_VALUE
    private var pathChanged = true
    private lateinit var binding: FragmentVideoEditTrimmerBinding
    private val thumbnails = mutableListOf<MediaInfo>()
    private var videoPath: String? = null
    private var videoInfo: MediaInfo? = null
    private var scrollSeekPending = false
    /**
     * Thumbnail scroll position saved when scrolling stops; a positive index makes setupThumbnails
     * restore it and makes onLoadingChanged keep the current range.
     */
    private var initialScrollIndex = 0
    private var initialScrollOffset = 0
    private var paused = false
    private var timerJob: Job? = null
    private var player: SimpleExoPlayer? = null
    private var preparing = false
    private lateinit var mediaSource: MediaSource
    private var screenWidth = 0
    private var edgePadding = 0
    private var textGapPx = 0
    private fun progressToMs(): Long {
        // Start of the range in ms from the low handle, e.g. duration 20000 at progressLow 25
        // gives 5000; negative results are clamped to 0.
        return (videoDurationMs * (progressLow / 100)).roundToLong().coerceAtLeast(0L)
    }

    private var trimListener: TrimCallback? = null
    private var thumbIntervalMs = 0

    interface TrimCallback {
        fun onTrimmed(startMs: Long, endMs: Long, totalDuration: Long)
        fun onCancel()
    }

    companion object {}

    override fun onDetach() {
        super.onDetach()
        // After job.cancel() any later launch in this scope does nothing, so the timer cannot
        // restart once the fragment is detached.
        player?.release()
        trimListener = null
        timerJob?.cancel()
        job.cancel()
    }

    fun setVideoPath(path: String?) {
        videoPath = path
        pathChanged = true
    }

    fun setTrimListener(listener: TrimCallback) {
        trimListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val localInflater = LayoutInflater.from(context)
        binding = FragmentVideoEditTrimmerBinding.inflate(localInflater, container, false)
        // The arguments are read before setupViews and initPlayer so that the first
        // onLoadingChanged can use them.
        arguments?.let { args ->
            initialStartMs = args.getLong("key_preliminary_video_start_time_ms", 0L)
            initialEndMs = args.getLong("key_preliminary_video_end_time_ms", Long.MAX_VALUE)
        }
        setupViews()
        // No player is built without a path; setupViews has already sent the user back to MainPage
        // in that case.
        if (!videoPath.isNullOrEmpty()) initPlayer()
        bindClickListeners()
        return binding.root
    }

    private fun setupViews() {
        screenWidth = DensityUtils.getScreenWidth(TheApplication.getAppContext())
        edgePadding = DensityUtils.dpToPx(TheApplication.getAppContext(), 18f)
        textGapPx = DensityUtils.dpToPx(TheApplication.getAppContext(), 2f)
        binding.toastLayoutTv.setText(getString(R.string.trim_to_15_tip, TimeFormatter.getMaxDuration() / 1000))
        binding.trimSlider.setProgressLow(progressLow)
        binding.trimSlider.setProgressHigh(progressHigh)
        binding.trimSlider.setOnSeekBarChangeListener(this)
        // Keep this count in step with the setupThumbnails(15) call below.
        binding.trimSlider.setThumbnailNum(15)
        binding.trimSlider.setMinDuration(3000L)
        binding.trimSlider.setMaxDuration(TimeFormatter.getMaxDuration())
        // Without a video there is nothing to trim: go back to the main page
        if (videoPath.isNullOrEmpty()) {
            val mainPageIntent = Intent(activity, MainPage::class.java)
            activity?.let { act ->
                act.startActivity(mainPageIntent)
                act.finish()
            }
            return
        }
        val mediaInfo = MediaInfo()
        mediaInfo.load(videoPath, -1, -1)
        // videoDurationMs must be set before setupThumbnails, which divides it into frame offsets.
        videoDurationMs = mediaInfo.getDuration()
        videoInfo = mediaInfo
        binding.toastLayout.setVisibility(View.GONE)
        binding.videoPlay.setVisibility(View.GONE)
        setupThumbnails(15)
    }

    private fun setupThumbnails(count: Int) {
        if (count == 0) return
        // Example: screen 1080 px with 54 px padding gives 972 px, so 15 thumbnails are 64 px wide
        // each after integer division.
        val totalWidth = screenWidth - edgePadding * 2
        val thumbWidth = totalWidth / count
        val thumbHeight = DensityUtils.dpToPx(TheApplication.getAppContext(), 50f)
        // Example: a 30000 ms video over 15 thumbnails gives 2000 ms steps, so the frames come
        // from 0, 2000, up to 28000 ms.
        thumbIntervalMs = (videoDurationMs / count).toInt()
        thumbnails.clear()
        for (i in 0 until count) {
            val thumb = MediaInfo()
            thumb.path = videoPath
            thumb.timeOffset = i * thumbIntervalMs
            thumbnails.add(thumb)
        }
        val scrollView = binding.thumbScroll
        scrollView.setThumnailNum(count)
        scrollView.setOnHSChangeListener(this)
        val layoutParams = scrollView.layoutParams
        layoutParams.height = thumbHeight
        scrollView.layoutParams = layoutParams
        val adapter = ThumbAdapter(scrollView.context, thumbWidth, thumbHeight, thumbnails)
        scrollView.setAdapter(adapter)
        scrollView.setOnScrollListener(object : AbsHListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsHListView, scrollState: Int) {
                when (scrollState) {
                    // In state 0 the player goes back to the range start, and the first visible
                    // child's left edge and position are saved for a later restore.
                    0 -> {
                        paused = false
                        player?.let { p ->
                            val start = rangeStartMs
                            p.seekTo(start)
                        }
                        scrollView.getChildAt(0)?.let { first ->
                            initialScrollOffset = first.getLeft()
                            initialScrollIndex = view.getFirstVisiblePosition()
                        }
                    }
                }
                // Any other scroll state marks playback as paused, so slider moves during the
                // scroll seek instead of playing.
                if (scrollState != 0) {
                    paused = true
                }
                updateTimeLabels(rangeStartMs, rangeEndMs)
            }

            override fun onScroll(view: AbsHListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                seekToStart = touchEnabled
                val start = progressToMs()
                // minEnd is the range width in ms; the end is kept at least that large and at most
                // the video duration.
                val minEnd = (videoDurationMs * (progressHigh / 100 - progressLow / 100)).roundToLong()
                val end = Math.min(Math.max((videoDurationMs * (progressHigh / 100)).roundToLong(), minEnd), videoDurationMs)
                // Set only after a scroll restore, so the labels are refreshed once for the first
                // scroll event that follows.
                if (scrollSeekPending) {
                    updateTimeLabels(start, end)
                    scrollSeekPending = false
                }
                rangeStartMs = start
                rangeEndMs = end
            }
        })
        if (initialScrollIndex > 0) {
            scrollView.scrollToPosition(initialScrollIndex, initialScrollOffset)
            scrollSeekPending = true
        }
    }

    private fun updateTimeLabels(start: Long, end: Long) {
        val duration = end - start
        // Label text for the range length, start and end uses the same bounds: 3000 ms minimum and
        // TimeFormatter's maximum.
        val totalStr = TimeFormatter.format(duration, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND)
        binding.videoEditTrimmerTimeTitleBarLayout.title.setText("Total $totalStr")
        binding.starttime.setText(TimeFormatter.format(start, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND))
        binding.endtime.setText(TimeFormatter.format(end, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND))
    }

    private fun initPlayer() {
        val ctx = context ?: return
        player?.release()
        val exoPlayer = SimpleExoPlayer.Builder(ctx).build()
        // Exact seeking makes each seek land on the requested millisecond rather than a nearby key
        // frame, so the preview matches the labels.
        exoPlayer.setSeekParameters(SeekParameters.EXACT)
        exoPlayer.setVolume(1.0f)
        player = exoPlayer
        player?.addVideoListener(object : VideoListener {})
        player?.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The literals are ExoPlayer's playback states: 2 buffering, 3 ready, 4 ended.
                when (playbackState) {
                    4 -> binding.videoPlay.setVisibility(View.VISIBLE)
                    3 -> {
                        // When ready, the play button shows only if playback is neither requested
                        // nor paused by a drag or scroll.
                        binding.videoPlay.setVisibility(if (playWhenReady || paused) View.GONE else View.VISIBLE)
                        // Once ready and playing, the wall-clock timer starts and the slider's
                        // range slide is hidden.
                        if (playWhenReady) { startPlaybackTimer(); binding.trimSlider.setRangeSlideVisible(false) }
                    }
                    // Buffering while playback is requested stops the timer and shows the range
                    // slide again.
                    2 -> { binding.videoPlay.setVisibility(View.GONE); if (playWhenReady) { cancelPlaybackTimer(); binding.trimSlider.setRangeSlideVisible(true) } }
                    else -> binding.videoPlay.setVisibility(View.GONE)
                }
            }
            override fun onPlaybackParametersChanged(params: PlaybackParameters) {}
            override fun onPlayerError(error: ExoPlaybackException) {}
            override fun onShuffleModeEnabledChanged(enabled: Boolean) {}
            override fun onSeekProcessed() {}
            override fun onRepeatModeChanged(repeatMode: Int) {}
            override fun onLoadingChanged(isLoading: Boolean) {
                // Set up the initial range once, the first time loading finishes
                if (isLoading || preparing) return
                if (initialScrollIndex <= 0) {
                    rangeStartMs = initialStartMs
                    // Example: start 2000, a maximum of 15000 and a 60000 ms video give end
                    // min(17000, initialEndMs), so 17000 with no end given; the handles then sit
                    // at 3.33 and 28.33 percent.
                    rangeEndMs = Math.min(initialStartMs + Math.min(TimeFormatter.getMaxDuration(), videoDurationMs), initialEndMs)
                    player?.seekTo(rangeStartMs)
                    updateTimeLabels(rangeStartMs, rangeEndMs)
                    progressLow = (rangeStartMs * 100f / videoDurationMs)
                    progressHigh = (rangeEndMs * 100f / videoDurationMs)
                    binding.trimSlider.setProgressLow(progressLow)
                    binding.trimSlider.setProgressHigh(progressHigh)
                    binding.endtime.setText(TimeFormatter.format(rangeEndMs, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND))
                    binding.starttime.setText(TimeFormatter.format(rangeStartMs, 3000L, TimeFormatter.getMaxDuration(), TimeFormatter.TimeFormat.PRECISE_TO_DECISECOND))
                    layoutTimeLabels(binding.trimSlider.getOffsetLow(), binding.trimSlider.getOffsetHigh())
                } else {
                    // With a saved scroll position the range already comes from onScroll, so only
                    // the seek is needed.
                    player?.seekTo(rangeStartMs)
                }
                binding.exoPlayerView.setVisibility(View.VISIBLE)
                preparing = true
            }
        })
        val dataSourceFactory = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(ctx, "photogrid"))
        // The path is parsed as a Uri for a progressive (non-streaming) source; prepare resets
        // position and state.
        mediaSource = dataSourceFactory.createMediaSource(Uri.parse(videoPath))
        player?.prepare(mediaSource, true, false)
        binding.exoPlayerView.setPlayer(player)
    }

    private fun bindClickListeners() {
        binding.videoEditTrimmerTimeTitleBarLayout.cancelButton.setOnClickListener {
            trimListener?.onCancel()
        }
        binding.videoEditTrimmerTimeTitleBarLayout.confirmButton.setOnClickListener {
            notifyTrimListener()
        }
        binding.videoPlay.setOnClickListener {
            // The play and pause buttons act only when the state differs, so repeated taps make no
            // extra seeks.
            if (!isPlaying()) startPlayback()
        }
        binding.videoPause.setOnClickListener {
            if (isPlaying()) pausePlayback()
        }
    }

    private fun startPlayback() {
        binding.videoviewThumb.setVisibility(View.GONE)
        // Playback always begins from the range start, not from where it was paused.
        playheadMs = rangeStartMs
        player?.let { p ->
            p.seekTo(playheadMs)
            p.setPlayWhenReady(true)
        }
    }

    private fun pausePlayback() {
        player?.setPlayWhenReady(false)
        cancelPlaybackTimer()
        // Pausing rewinds the playhead to the range start, so the slider's playhead marker goes
        // back to the left handle.
        playheadMs = rangeStartMs
        binding.trimSlider.setRangeSlideVisible(true)
    }

    private fun isPlaying(): Boolean = player?.getPlayWhenReady() ?: false

    override fun onDragStart() {
        // A drag stops playback first, and paused = true makes onRangeChanged seek to the moving
        // handle.
        if (isPlaying()) pausePlayback()
        binding.videoviewThumb.setVisibility(View.GONE)
        paused = true
    }

    override fun onRangeChanged(slider: VideoEditRangeSlider, newProgressLow: Float, newProgressHigh: Float, minWidth: Int, maxWidth: Int) {
        // If both handles changed in one call, the high-handle branch runs last and the seek goes
        // to the range end.
        if (progressLow != newProgressLow) { progressLow = newProgressLow; seekToStart = true }
        if (progressHigh != newProgressHigh) { progressHigh = newProgressHigh; seekToStart = false }
        // the range (and so the labels and the confirmed trim) follows the handles
        rangeStartMs = progressToMs()
        rangeEndMs = Math.min((videoDurationMs * (progressHigh / 100)).roundToLong(), videoDurationMs)
        playheadMs = rangeStartMs
        updateTimeLabels(rangeStartMs, rangeEndMs)
        layoutTimeLabels(minWidth, maxWidth)
        // Seeking happens only while paused, so that dragging a handle previews the frame at that
        // edge.
        if (paused) {
            player?.let { p ->
                Logger.log("onProgressChanged() seekTo(${if (seekToStart) rangeStartMs else rangeEndMs})")
                p.seekTo(if (seekToStart) rangeStartMs else rangeEndMs)
                pausePlayback()
            }
        }
    }

    // Keeps the start and end labels from overlapping and inside the screen edges
    private fun layoutTimeLabels(offsetLow: Int, offsetHigh: Int) {
        var startOffset = offsetLow
        var endOffset = offsetHigh
        // The labels collide when the start label's right edge passes the end label's left edge
        // less the gap. Example with both labels 120 px and a 6 px gap: offsets 300 and 400
        // collide, since 420 > 274, so the start label moves to 180 and the end label stays at
        // 400.
        if (startOffset + binding.starttime.getWidth() > endOffset - binding.endtime.getWidth() - textGapPx) {
            startOffset -= binding.starttime.getWidth()
            // If the end label would run past the right padding, it is pinned there and the start
            // label is pushed left of it.
            if (endOffset + edgePadding + binding.endtime.getWidth() >= screenWidth) {
                endOffset = screenWidth - edgePadding - binding.endtime.getWidth()
                startOffset = Math.min(startOffset, endOffset - textGapPx - binding.starttime.getWidth())
            } else if (startOffset <= edgePadding) {
                startOffset = edgePadding
                endOffset = Math.max(endOffset, startOffset + textGapPx + binding.starttime.getWidth())
            }
        } else {
            // With no collision the end label is right-aligned to its handle.
            endOffset -= binding.endtime.getWidth()
        }
        val startParams = binding.starttime.getLayoutParams() as RelativeLayout.LayoutParams
        startParams.leftMargin = startOffset
        binding.starttime.setLayoutParams(startParams)
        val endParams = binding.endtime.getLayoutParams() as RelativeLayout.LayoutParams
        endParams.leftMargin = endOffset
        binding.endtime.setLayoutParams(endParams)
    }

    private fun startPlaybackTimer() {
        synchronized(this) {
            // Cancelling first keeps at most one timer running; it runs on the main dispatcher of
            // this scope.
            timerJob?.cancel()
            timerJob = launch { executeVideoPlaybackTimer() }
        }
    }

    // Advances the playhead every 50 ms until the range end, then stops playback
    internal suspend fun executeVideoPlaybackTimer() {
        // The range is copied at start, so handle moves during playback do not change where this
        // timer stops.
        val start = rangeStartMs
        val end = rangeEndMs
        val startTime = System.currentTimeMillis()
        do {
            delay(50L)
            val currentTime = System.currentTimeMillis()
            // The playhead follows wall-clock time since the timer began, not the player's
            // reported position.
            playheadMs = (currentTime - startTime) + start
            withContext(Dispatchers.Main) {
                binding.trimSlider.refresh()
            }
        } while (playheadMs + 50L <= end && playheadMs + 50L <= videoDurationMs)
        withContext(Dispatchers.Main) {
            // The checks run only if playback is still requested, so a timer ended by a pause does
            // nothing more.
            if (isPlaying()) {
                pausePlayback()
                // rangeStartMs is recomputed from the low handle, so it matches the slider after
                // playback.
                rangeStartMs = progressToMs()
                playheadMs = rangeStartMs
            }
        }
    }

    private fun cancelPlaybackTimer() {
        synchronized(this) {
            timerJob?.cancel()
            binding.trimSlider.refresh()
        }
    }

    override fun onDragEnd() {
        // paused is cleared so later range changes no longer seek until the next drag starts.
        paused = false
        binding.videoPlay.setVisibility(View.VISIBLE)
    }

    override fun getHandleProgress(): Float {
        // Where the playhead sits inside the range as a fraction, e.g. start 5000, end 8000 and
        // playhead 6500 give 0.5.
        return (playheadMs - rangeStartMs).toFloat() / (rangeEndMs - rangeStartMs)
    }

    override fun onDragging(isDragging: Boolean) {
        // Stored here and copied into seekToStart by each onScroll call.
        touchEnabled = isDragging
    }

    override fun onOffsetsChanged(offsetLow: Int, offsetHigh: Int) {
        // Label widths are only valid after layout, so positioning waits for the next layout pass
        // and the listener removes itself after one run.
        binding.endtime.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutTimeLabels(offsetLow, offsetHigh)
                val localBinding = binding
                localBinding.endtime.getViewTreeObserver().removeGlobalOnLayoutListener(this)
            }
        })
    }

    override fun getTotalDuration(): Long = videoDurationMs

    override fun isPlaybackActive(): Boolean = player?.getPlayWhenReady() ?: false

    private fun notifyTrimListener() {
        // Sends the current range as it stands, with the full duration for the receiver.
        trimListener?.onTrimmed(rangeStartMs, rangeEndMs, videoDurationMs)
    }

    fun setProcessing(active: Boolean) {
        val visibility = if (active) View.GONE else View.VISIBLE
        binding.videoEditorProcessInitProgress.setVisibility(visibility)
    }

    private class ThumbAdapter(
        private val context: Context,
        private val thumbWidth: Int,
        private val thumbHeight: Int,
        private val thumbData: List<MediaInfo>
    ) : BaseAdapter() {

        override fun getCount(): Int = thumbData.size
        fun getThumb(position: Int): MediaInfo = thumbData[position]
        override fun getItem(position: Int): Any = getThumb(position)
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val itemView: View
            val holder: ViewHolder

            // A reused row already has its ViewHolder in the tag, so the sizing below is only done
            // when a row is first inflated.
            if (convertView != null) {
                itemView = convertView
                holder = convertView.tag as ViewHolder
            } else {
                holder = ViewHolder()
                val localInflater = LayoutInflater.from(context)
                val itemBinding = VideoThumbItemBinding.inflate(localInflater, null, false)
                val imageView = itemBinding.thumbImage
                holder.thumbView = imageView
                // Each ImageView is sized to one slot of the strip so the 15 thumbnails fill the
                // padded screen width.
                imageView?.let { iv ->
                    iv.setLayoutParams(iv.getLayoutParams()?.apply {
                        width = thumbWidth
                        height = thumbHeight
                    })
                }
                itemView = itemBinding.root
                itemView.setTag(holder)
            }

            val thumb = thumbData[position]
            holder.thumbView?.let { iv ->
                iv.setTag(thumb)
                // Glide's frame option takes microseconds, hence the offset in ms times 1000; the
                // disk cache is off and the bitmap is decoded at slot size.
                com.bumptech.glide.Glide.with(context)
                    .asBitmap().load(thumb.path)
                    .apply(com.bumptech.glide.request.RequestOptions().frame(thumb.timeOffset.toLong() * 1000))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .centerCrop()
                    .placeholder(GlideTransform.getDefaultDrawable())
                    .override(thumbWidth, thumbHeight)
                    .into(iv)
            }
            return itemView
        }
    }

    private class ViewHolder {
        var thumbView: ImageView? = null
    }
}
