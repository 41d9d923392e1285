/*
 * Runs the video editing screen: onCreate reads the clip and range from the intent, builds a
 * VideoEditor whose events come back through PlayerCallbacks, and adds the timeline and tool bar.
 * Until the editor reports onPrepared, seeks and preview rects wait in mPendingTasks. Panels call
 * the listener methods, which change editInfo and push it to the editor through onEditInfoChanged;
 * crop, trim, music and logo picks return through onActivityResult. A progress overlay stays up
 * while any of INIT, VIDEO_SEEK or SAVE is active, and a save runs from the dialog through the
 * editor's save callbacks to the share page. Text and watermark items live on a canvas made on
 * first use and drawn over the video by an item layer.
 */
package com.bravonex.app.videoedit

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import com.bravonex.app.R
import com.bravonex.app.cloud.CloudFontRepository
import com.bravonex.app.cloud.share.newshare.NewShareActivity
import com.bravonex.app.databinding.VideoEditActivityBinding
import com.bravonex.app.infoc.gridplus.grid_edit_android
import com.bravonex.app.release.CanvasView
import com.bravonex.app.release.CanvasViewProvider
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PathUtils
import com.bravonex.app.release.VideoGridSaveDialog
import com.bravonex.app.release.preview.VideoEditor
import com.bravonex.app.videoedit.activity.VideoEditDismissListener
import com.bravonex.app.videogrid.VideoGridUtil
import com.bravonex.app.cloud.share.newshare.CrossProcessVideoEditorStubActivity
import com.bravonex.app.common.ErrorDialogHelper
import com.bravonex.app.manager.TrackSelectorLauncher
import com.bravonex.app.release.ItemDialogHelper
import com.bravonex.app.release.preview.VideoEditor.VideoEditorItemListener
import com.bravonex.app.release.preview.VideoEditor.VideoEditorListener
import com.bravonex.app.resources.bg.BgResourceManager
import com.bravonex.app.videoedit.FragmentMainToolBar.SoundItemState
import com.bravonex.app.videoedit.featuregate.ActionDebouncer
import com.bravonex.app.widget.CommonProgressView
import com.bravonex.imagelib.resources.filter.FilterResourceManager
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The video editor: plays the trimmed clip with its timeline, opens the tool panels from the
 * first-level tool bar, keeps the edit settings (VideoEditInfo) the panels change, and saves the
 * video through the save dialog.
 */
class VideoEditActivity : ParentActivity(), FragmentMainToolBar.ToolBarListener,
        FragmentVideoEditRotate.RotateListener, FragmentPreviewTimeLine.Listener,
        FragmentVideoEditFilter.FilterListener, FragmentVideoEditBackground.BackgroundListener,
        FragmentVideoEditProportion.ProportionCallback, VideoGridSaveDialog.SaveDialogListener,
        VideoEditDismissListener, CanvasViewProvider,
        com.bravonex.app.release.TextItemListener, com.bravonex.app.watermark.ui.FragmentWatermark.WatermarkListener,
        PhotoViewChangeNotifier {

    /**
     * Which tool the editor shows. Only types that reach the end of switchTo become
     * currentFragmentType; crop, trim, the sound toggle and the unwired tools return before that.
     */
    enum class FragmentType {
        MAIN, RATIO, CROP, ROTATE, WATERMARK, MUSIC, BACKGROUND, STICKER, FILTER, TEXT_INPUT, BLUR, TRIM, SPEED, VIDEO_SOUND
    }

    companion object {
        /**
         * Intent extra keys that start writes and onCreate reads.
         */
        private const val EXTRA_PATH = "extra_video_path"
        private const val EXTRA_START_MS = "extra_video_start_ms"
        private const val EXTRA_END_MS = "extra_video_end_ms"
        private const val EXTRA_DURATION_MS = "extra_video_duration_ms"
        private const val EXTRA_HW_ACCEL = "extra_use_hardware_acceleration"
        private const val EXTRA_FROM_SELECTION = "extra_entered_from_video_selection"
        private const val EXTRA_SHOW_TRIM = "extra_show_trim"
        private const val EXTRA_GRID_EDIT = "grid_edit_android"
        /**
         * Instance-state keys for the edit settings and the tool bar's scroll offset.
         */
        private const val KEY_EDIT_INFO = "key_edit_info"
        private const val KEY_TOOL_SCROLL_X = "key_tool_scroll_x"

        /**
         * Request codes for activities started for a result; each is distinct so onActivityResult
         * can route the result.
         */
        private const val REQUEST_CROP = 2001
        private const val REQUEST_TRIM = 2002
        private const val REQUEST_MUSIC = 2003
        private const val REQUEST_SHARE = 2004
        private const val REQUEST_PICK_LOGO = 2005
        private const val REQUEST_WATERMARK_PREMIUM = 2006
        private const val TAG_TEXT_INPUT = "text_input"

        /**
         * Fragment tags. PlayerCallbacks looks up the timeline and tool bar by the literal strings
         * "timeline_fragment" and "first_level", so these values must stay in step with those
         * lookups.
         */
        private const val TAG_FIRST_LEVEL = "first_level"
        private const val TAG_TIMELINE = "timeline_fragment"
        private const val TAG_PANEL = "second_level"

        /**
         * Opens the editor on the range startMs..endMs of the video at path (durationMs is the
         * whole clip's length). showTrim shows the trim tool in the tool bar.
         */
        @JvmStatic
        fun start(context: Context, path: String?, startMs: Long, endMs: Long, durationMs: Long,
                  useHardwareAcceleration: Boolean, enteredFromVideoSelection: Boolean, showTrim: Boolean,
                  gridEdit: grid_edit_android?) {
            val intent = Intent(context, VideoEditActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            intent.putExtra(EXTRA_START_MS, startMs)
            intent.putExtra(EXTRA_END_MS, endMs)
            intent.putExtra(EXTRA_DURATION_MS, durationMs)
            intent.putExtra(EXTRA_HW_ACCEL, useHardwareAcceleration)
            intent.putExtra(EXTRA_FROM_SELECTION, enteredFromVideoSelection)
            intent.putExtra(EXTRA_SHOW_TRIM, showTrim)
            if (gridEdit != null) {
                intent.putExtra(EXTRA_GRID_EDIT, gridEdit)
            }
            // A context that is not an Activity has no task to start into, so Android needs
            // FLAG_ACTIVITY_NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /** Tasks that need a prepared editor; run once in onPrepared. */
    private val mPendingTasks = ArrayList<Runnable>()
    /**
     * Replaced when a trim result reopens the editor; null before openEditor and after onDestroy,
     * so callers go through ?. or return early.
     */
    private var mVideoEditor: VideoEditor? = null
    /**
     * Set by onPrepared under the mPendingTasks lock and cleared when the editor is reopened, so
     * seeks and preview rects queue until the new editor is ready.
     */
    private var mPrepared = false
    /**
     * Debounces the tap-to-play/pause on the video surface.
     */
    private val mActionDebouncer = ActionDebouncer()
    /**
     * Set when playback reaches the end; the next tap on the video then seeks to 0, and
     * onSeekCompleted clears it and plays.
     */
    private var mIsPlaybackCompleted = false
    /**
     * Type of the open panel; it stays unchanged for tools that start another activity or do
     * nothing.
     */
    private var currentFragmentType = FragmentType.MAIN
    private var currentFragment: Fragment? = null
    /**
     * The last music panel made, so a loaded track can refresh it.
     */
    private var bgmFragment: Fragment? = null
    private var mSaveProgressController: SaveProgressController? = null
    /**
     * Non-zero only from onSaveStarted until clearSaveState; isBusy and canHandleClick read it to
     * hold off edits while saving.
     */
    private var mSaveStartTime = 0L
    private var mFirstEncodeAudioProgress = 0L
    private lateinit var binding: VideoEditActivityBinding
    /** The item layer over the video (text, stickers, watermarks), once one is attached. */
    private var mBinding: com.bravonex.app.release.PhotoView? = null

    /** The edit settings that the panels change; saved with the instance state. */
    var editInfo = VideoEditInfo()
        /**
         * Only this activity replaces the object; panels get it through editSettings and change
         * its fields.
         */
        private set
    private var videoPath: String? = null
    /**
     * Clip range in ms; an endMs not greater than startMs means the range runs to the clip's end.
     */
    private var startMs = 0L
    private var endMs = 0L
    private var durationMs = 0L
    private var useHardwareAcceleration = false
    private var showTrim = true
    /**
     * Horizontal scroll of the tool bar, kept so a rebuilt tool bar opens at the same place.
     */
    private var toolScrollX = 0
    private var resourceReceiver: VideoEditReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoPath = intent.getStringExtra(EXTRA_PATH)
        startMs = intent.getLongExtra(EXTRA_START_MS, 0L)
        endMs = intent.getLongExtra(EXTRA_END_MS, 0L)
        durationMs = intent.getLongExtra(EXTRA_DURATION_MS, 0L)
        useHardwareAcceleration = intent.getBooleanExtra(EXTRA_HW_ACCEL, false)
        showTrim = intent.getBooleanExtra(EXTRA_SHOW_TRIM, true)
        val path = videoPath
        // Without a path the activity closes before any view or editor is made; onDestroy then
        // finds the receiver and editor null.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        // Restored settings replace the defaults; the intent's range is then written over them.
        val saved: VideoEditInfo? = savedInstanceState?.getParcelable(KEY_EDIT_INFO)
        if (saved != null) {
            editInfo = saved
        }
        toolScrollX = savedInstanceState?.getInt(KEY_TOOL_SCROLL_X, 0) ?: 0
        // The range is not parcelled with the edit info; it always comes from the intent.
        editInfo.startTimeUs = startMs * 1000L
        // Example: startMs 1500 and endMs 4000 give 1,500,000 and 4,000,000 µs; endMs 0 gives
        // Long.MAX_VALUE, an open end.
        editInfo.endTimeUs = if (endMs > startMs) endMs * 1000L else Long.MAX_VALUE

        binding = VideoEditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The controller must exist before openEditor, which begins the INIT progress with it.
        mSaveProgressController = SaveProgressController(binding.videoEditProgress)
        binding.videoEditBack.setOnClickListener { onBackPressed() }
        binding.videoEditSave.setOnClickListener { showSaveDialog() }
        // Its visibility follows the editor's play and pause callbacks.
        binding.videoPlay.setOnClickListener { mVideoEditor?.play() }

        openEditor(path)
        registerResourceReceiver()

        // On a fresh start the timeline and tool bar are added here; after recreation the fragment
        // manager restores them, and only currentFragment is looked up again, preferring an open
        // panel.
        if (savedInstanceState == null) {
            // For an open range the timeline gets Int.MAX_VALUE as its end, so both bounds fit in
            // Int.
            val timelineEnd = if (endMs > startMs) endMs else Int.MAX_VALUE.toLong()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.timeline_container,
                            FragmentPreviewTimeLine.newInstance(path, editInfo.playbackRate, startMs.toInt(), timelineEnd.toInt()),
                            TAG_TIMELINE)
                    .commitNow()
            switchTo(FragmentType.MAIN)
        } else {
            currentFragment = findFragment(TAG_PANEL) ?: findFragment(TAG_FIRST_LEVEL)
        }
    }

    /**
     * Builds the editor for the current range and pushes editInfo into it. The INIT progress begun
     * here ends at the editor's first onSeekCompleted. The surface goes in at index 0, so the item
     * layer, canvas and play button stay above the video.
     */
    private fun openEditor(path: String) {
        mSaveProgressController?.beginProgress(CommonProgressView.ProgressType.LOADING,
                SaveProgressController.ProgressReason.INIT)
        val editor = VideoEditor(this, path, startMs, endMs, PlayerCallbacks())
        mVideoEditor = editor
        editor.applyEditInfo(editInfo)
        editor.getSurfaceView()?.let { view ->
            binding.videoPreviewContainer.addView(view, 0, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_EDIT_INFO, editInfo)
        outState.putInt(KEY_TOOL_SCROLL_X, toolScrollX)
    }

    override fun onPause() {
        super.onPause()
        mVideoEditor?.pause()
    }

    /** Background and filter packs change in the main process; the editor hears of it here. */
    private fun registerResourceReceiver() {
        val filter = IntentFilter()
        filter.addAction(VideoEditReceiver.ACTION_INSERT)
        filter.addAction(VideoEditReceiver.ACTION_DELETE)
        filter.addAction(VideoEditReceiver.FILTER_ACTION_INSERT)
        filter.addAction(VideoEditReceiver.FILTER_ACTION_DELETE)
        filter.addAction(CrossProcessVideoEditorStubActivity.ACTION_AD_CLOSED)
        val receiver = VideoEditReceiver()
        // API 33 added the exported flag; there the receiver is registered as not exported, so
        // broadcasts from other apps don't reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        // Kept so onDestroy can unregister it.
        resourceReceiver = receiver
    }

    /**
     * Unregisters the receiver and releases the editor; both fields are nulled, so later calls
     * that check them find nothing to act on.
     */
    override fun onDestroy() {
        super.onDestroy()
        resourceReceiver?.let { unregisterReceiver(it) }
        resourceReceiver = null
        mVideoEditor?.release()
        mVideoEditor = null
    }

    /**
     * Back goes first to the open panel, which may consume it; otherwise any panel returns to the
     * tool bar, and only from the tool bar does the activity close.
     */
    override fun onBackPressed() {
        val panel = currentFragment
        if (panel is EditorCallback && panel.onBackPressed()) {
            return
        }
        if (currentFragmentType != FragmentType.MAIN) {
            switchTo(FragmentType.MAIN)
            return
        }
        super.onBackPressed()
    }

    fun activityContext(): Context = this

    /**
     * The text and watermark canvas, or null until ensureCanvas makes it.
     */
    override fun getCanvasView(): com.bravonex.app.release.PhotoView? = mBinding

    fun findFragment(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    /** Seeks the preview (ms from the range start); play resumes playback after the seek. */
    fun seekTo(positionMs: Long, play: Boolean = false) {
        // Before onPrepared the seek is queued with the editor captured now, and runs once
        // onPrepared drains the queue, with no progress shown. After that, VIDEO_SEEK progress
        // stays up until onSeekCompleted ends it.
        val editor = mVideoEditor ?: return
        if (!mPrepared) {
            synchronized(mPendingTasks) {
                mPendingTasks.add(Runnable { editor.seekTo(positionMs, play) })
            }
            return
        }
        mSaveProgressController?.beginProgress(CommonProgressView.ProgressType.LOADING,
                SaveProgressController.ProgressReason.VIDEO_SEEK)
        editor.seekTo(positionMs, play)
    }

    /** Shows the play button while the editor is not playing. */
    fun refreshPlaybackUi() {
        // A missing editor counts as not playing.
        val playing = mVideoEditor?.isPlaying() ?: false
        binding.videoPlay.visibility = if (playing) View.GONE else View.VISIBLE
        (currentFragment as? EditorCallback)?.onPlaybackStateChanged(
                if (playing) EditorCallback.PlaybackState.PLAY else EditorCallback.PlaybackState.PAUSE)
    }

    /** Fits the preview into its area with the video's aspect ratio. */
    fun setTimelineSize(width: Int, height: Int) {
        // Sizes of zero or less are ignored. The work is posted so the container has been laid
        // out; a container that is still unmeasured skips it.
        if (width <= 0 || height <= 0) return
        binding.videoPreviewContainer.post {
            val areaW = binding.videoPreviewContainer.width
            val areaH = binding.videoPreviewContainer.height
            if (areaW <= 0 || areaH <= 0) return@post
            // Example: a 1920x1080 video in a 1080x1500 area gives scale min(0.5625, 1.389) =
            // 0.5625, a 1080x607 rect, left 0 and top 446, so the video is centred with bars above
            // and below.
            val scale = Math.min(areaW.toFloat() / width, areaH.toFloat() / height)
            val w = (width * scale).toInt()
            val h = (height * scale).toInt()
            val left = (areaW - w) / 2
            val top = (areaH - h) / 2
            val task = RectUpdateTask(this, Rect(left, top, left + w, top + h))
            // Before preparation the rect is queued, and onPrepared applies it.
            if (mPrepared) {
                task.run()
            } else {
                synchronized(mPendingTasks) { mPendingTasks.add(task) }
            }
        }
    }

    /** Opens the panel of type; MAIN closes any panel and shows the first-level tool bar. */
    fun switchTo(type: FragmentType) {
        // Nothing changes while the activity finishes or while the open panel reports itself
        // blocked.
        if (isFinishing) return
        val panel = currentFragment
        if (panel is EditorCallback && panel.isBlocked()) return
        val fm = supportFragmentManager
        when (type) {
            FragmentType.MAIN -> {
                // MAIN removes any panel and always builds a new tool bar, so the bar reflects the
                // current sound state and scroll offset.
                val transaction = fm.beginTransaction()
                findFragment(TAG_PANEL)?.let { transaction.remove(it) }
                // No editor, or disabled sound, shows the item disabled; otherwise it shows
                // toggled or not as the editor reports.
                val soundState = when {
                    mVideoEditor == null -> FragmentMainToolBar.SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED
                    mVideoEditor?.isSoundDisabled() == true -> FragmentMainToolBar.SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED
                    mVideoEditor?.isSoundToggled() == true -> FragmentMainToolBar.SoundItemState.VIDEO_SOUND_ITEM_STATE_TOGGLED
                    else -> FragmentMainToolBar.SoundItemState.VIDEO_SOUND_ITEM_STATE_NOT_TOGGLED
                }
                val toolBar = FragmentMainToolBar.newInstance(showTrim, toolScrollX, soundState)
                transaction.replace(R.id.first_level_container, toolBar, TAG_FIRST_LEVEL)
                // Committed now, so findFragment and currentFragment see the tool bar at once;
                // state loss is allowed so this also works after onSaveInstanceState.
                transaction.commitNowAllowingStateLoss()
                binding.firstLevelContainer.visibility = View.VISIBLE
                currentFragment = toolBar
            }
            FragmentType.ROTATE -> showPanel(FragmentVideoEditRotate.newInstance())
            FragmentType.FILTER -> showPanel(FragmentVideoEditFilter.newInstance())
            FragmentType.BACKGROUND -> showPanel(FragmentVideoEditBackground.newInstance())
            FragmentType.RATIO -> showPanel(FragmentVideoEditProportion.newInstance(FragmentVideoEditProportion.MODE_CANVAS))
            // Kept in bgmFragment so BgmLoadCallback can refresh this panel.
            FragmentType.MUSIC -> {
                val fragment = FragmentVideoEditBGM()
                bgmFragment = fragment
                showPanel(fragment)
            }
            // Crop and trim run as separate activities. They return early, so currentFragmentType
            // keeps its value, and the result arrives in onActivityResult.
            FragmentType.CROP -> {
                val intent = Intent(this, VideoEditCropActivity::class.java)
                intent.putExtra("extra_path", videoPath)
                startActivityForResult(intent, REQUEST_CROP)
                return
            }
            FragmentType.TRIM -> {
                val intent = Intent(this, VideoEditTrimActivity::class.java)
                intent.putExtra("image_path", videoPath)
                intent.putExtra("entry", "VideoEditActivity")
                intent.putExtra("key_preliminary_video_start_time_us", editInfo.startTimeUs)
                intent.putExtra("key_preliminary_video_end_time_us", editInfo.endTimeUs)
                intent.putExtra("key_use_hardware_acceleration", useHardwareAcceleration)
                startActivityForResult(intent, REQUEST_TRIM)
                return
            }
            FragmentType.TEXT_INPUT -> {
                // Text needs the canvas; an already selected text is edited, otherwise a new one
                // is added before the panel opens.
                selectOrAddText(ensureCanvas())
                showPanel(FragmentVideoEditText.newInstance())
            }
            FragmentType.WATERMARK -> {
                ensureCanvas()
                showPanel(com.bravonex.app.watermark.ui.FragmentWatermark.newInstance(REQUEST_WATERMARK_PREMIUM))
            }
            // The sound item is a toggle handled in onToolSelectedWithFlag, not a panel.
            FragmentType.VIDEO_SOUND -> return
            // The blur, sticker and speed panels are not wired to this screen yet (their
            // fragments are not in the tree): the tool stays on the tool bar.
            else -> return
        }
        // Only types that opened a panel or the tool bar get here.
        currentFragmentType = type
    }

    /**
     * The panel replaces any other in the second-level container under TAG_PANEL, so MAIN can find
     * and remove it. The tool bar is made invisible rather than removed, so it keeps its space in
     * the layout.
     */
    private fun showPanel(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.sec_fragment, fragment, TAG_PANEL)
                .commitNowAllowingStateLoss()
        binding.firstLevelContainer.visibility = View.INVISIBLE
        currentFragment = fragment
    }

    /** Applies the changed edit settings to the preview. */
    private fun onEditInfoChanged() {
        mVideoEditor?.applyEditInfo(editInfo)
    }

    /**
     * Pauses first so the preview is still while the save dialog is up.
     */
    private fun showSaveDialog() {
        mVideoEditor?.pause()
        VideoEditSaveInfo().onDlgShow(this)
    }

    override fun onSaveRequested(saveToStore: Boolean) {
        val editor = mVideoEditor ?: return
        // The resolution is 1080 only when VideoGridUtil.loadDuration returns 1080, else 720. It
        // is applied to the editor before saving.
        editInfo.outputResolution = if (VideoGridUtil.loadDuration() == 1080) 1080 else 720
        editor.applyEditInfo(editInfo)
        val dir = File(PathUtils.getSavePath(this))
        dir.mkdirs()
        // The name comes from the current time, formatted with Locale.US so the digits stay ASCII;
        // the file goes in the app's save directory, which mkdirs creates if missing.
        val name = "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4"
        mFirstEncodeAudioProgress = 0L
        // Start, progress, failure and finish all come back through PlayerCallbacks.
        editor.save(File(dir, name))
    }

    override fun onGridDialogClosed(isNotifyListener: Boolean, isSaveRequested: Boolean) {
    }

    /**
     * Refreshes the play button and panel state once the edit dialog goes.
     */
    override fun onVideoEditDismissed() {
        refreshPlaybackUi()
    }

    /** Ends the save's progress and keep-screen-on state. */
    fun clearSaveState() {
        // The work is posted to the UI thread because the editor's callbacks call this. Resetting
        // mSaveStartTime makes isBusy false and lets clicks through again.
        runOnUiThread {
            mSaveProgressController?.endProgress(SaveProgressController.ProgressReason.SAVE)
            mSaveStartTime = 0L
        }
    }

    /** Opens the share page for the saved video. */
    fun finishSave(path: String) {
        NewShareActivity.startShareForResult(this, REQUEST_SHARE, path, 10, false, 0, null, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            REQUEST_CROP -> {
                val rect: Rect? = data?.getParcelableExtra("result_crop")
                // An empty or missing crop rect leaves the settings as they were.
                if (rect != null && !rect.isEmpty) {
                    editInfo.cropRect = rect
                    onEditInfoChanged()
                }
            }
            REQUEST_TRIM -> {
                val path = videoPath ?: return
                // No times back means the whole clip is kept.
                val newStartUs = data?.getLongExtra("key_video_start_time_us", 0L) ?: 0L
                val newEndUs = data?.getLongExtra("key_video_end_time_us", Long.MAX_VALUE) ?: Long.MAX_VALUE
                // Example: 2,000,000 to 7,500,000 µs gives startMs 2000 and endMs 7500; an open
                // end (Long.MAX_VALUE) becomes endMs 0, the same open-range marker onCreate uses.
                startMs = newStartUs / 1000L
                endMs = if (newEndUs == Long.MAX_VALUE) 0L else newEndUs / 1000L
                editInfo.startTimeUs = newStartUs
                editInfo.endTimeUs = newEndUs
                // The editor is rebuilt for the new range. The old one is released, mPrepared is
                // cleared so seeks and rects queue again, and its surface is removed; openEditor
                // then adds the new surface and shows INIT progress until the first seek
                // completes.
                mVideoEditor?.release()
                mPrepared = false
                mVideoEditor?.getSurfaceView()?.let { binding.videoPreviewContainer.removeView(it) }
                openEditor(path)
            }
            REQUEST_PICK_LOGO -> {
                // The picked image's URI is turned into a file path, and with none the result is
                // dropped. The logo only reaches a watermark panel that is open.
                val logoPath = com.bravonex.baselib.file.PathUtils.getFilePath(this, data?.data) ?: return
                WatermarkSetter(logoPath, this).apply()
            }
            REQUEST_MUSIC -> {
                // The URI's path is used as the track path with a start of 0. The callback then
                // seeks to 0 and refreshes the music panel.
                val uri = data?.data ?: return
                val musicPath = uri.path ?: return
                editInfo.music = MusicData(musicPath, 0L)
                BgmLoadCallback(musicPath, "", this, data).onItemLoaded()
                onEditInfoChanged()
            }
        }
    }

    // FragmentMainToolBar.ToolBarListener

    override fun onToolSelected(type: FragmentType) {
        switchTo(type)
    }

    override fun onToolSelectedWithFlag(type: FragmentType, flag: Boolean) {
        if (type == FragmentType.VIDEO_SOUND) {
            // A toggled sound item means the clip's sound is off.
            editInfo.muteAudio = flag
            // The editor's toggle and the mute setting are set together, so the tool bar's item,
            // which switchTo reads from the editor, matches editInfo.
            mVideoEditor?.setSoundToggled(flag)
            onEditInfoChanged()
        } else {
            switchTo(type)
        }
    }

    override fun onToolScrolled(offsetX: Int) {
        // Remembered for when switchTo rebuilds the tool bar, and for the saved instance state.
        toolScrollX = offsetX
    }

    // FragmentVideoEditRotate.RotateListener

    override fun onRotateClicked() {
        // Steps by 90 degrees and wraps around: 0, 90, 180, 270, then 0 again.
        editInfo.rotation = (editInfo.rotation + 90) % 360
        onEditInfoChanged()
    }

    override fun onMirrorClicked() {
        // Each click toggles the setting, so two clicks restore it.
        editInfo.flipHorizontal = !editInfo.flipHorizontal
        onEditInfoChanged()
    }

    override fun onFlipClicked() {
        editInfo.flipVertical = !editInfo.flipVertical
        onEditInfoChanged()
    }

    override fun onCheckClicked() {
        // The check button closes the panel and returns to the tool bar.
        switchTo(FragmentType.MAIN)
    }

    // FragmentVideoEditFilter.FilterListener

    override fun getCurrentFilter(): IFilterInfo = editInfo.filterInfo

    override fun onFilterChanged(filterInfo: IFilterInfo) {
        editInfo.filterInfo = filterInfo
        onEditInfoChanged()
    }

    // FragmentVideoEditBackground.BackgroundListener (vpanels; onCheckClicked is the rotate panel's)

    override fun editSettings(): VideoEditInfo = editInfo

    override fun onBackgroundChanged() {
        onEditInfoChanged()
    }

    // FragmentPreviewTimeLine.Listener

    override fun onSeekRequested(positionUs: Long) {
        // Timeline positions are in µs and seekTo takes ms: 2,500,000 becomes 2500.
        seekTo(positionUs / 1000L)
    }

    override fun onScrollSettled() {
        // Playback pauses when the timeline's scroll settles.
        mVideoEditor?.pause()
    }

    // FragmentVideoEditProportion.ProportionCallback (canvas ratio of the editor)

    override fun isProportionEnabled(): Boolean = true

    override fun onProportionChanged(proportion: Int, w: Int, h: Int) {
        val areaW = binding.videoPreviewContainer.width
        val areaH = binding.videoPreviewContainer.height
        if (areaW <= 0 || areaH <= 0) return
        // A ratio side of zero or less makes the video fill the whole area.
        if (w <= 0 || h <= 0) {
            RectUpdateTask(this, Rect(0, 0, areaW, areaH)).run()
            return
        }
        // Example: 1:1 (w 1, h 1) in a 1080x1500 area gives scale 1080 and a 1080x1080 rect at
        // left 0, top 210.
        val scale = Math.min(areaW.toFloat() / w, areaH.toFloat() / h)
        val rw = (w * scale).toInt()
        val rh = (h * scale).toInt()
        val left = (areaW - rw) / 2
        val top = (areaH - rh) / 2
        RectUpdateTask(this, Rect(left, top, left + rw, top + rh)).run()
    }

    override fun isSeekable(): Boolean = true

    override fun isVideoPlaying(): Boolean = mVideoEditor?.isPlaying() ?: false

    override fun onPlayToggled(play: Boolean) {
        if (play) mVideoEditor?.play() else mVideoEditor?.pause()
    }

    override fun onSeek(progress: Int) {
        val length = mVideoEditor?.durationLong() ?: return
        // progress is a percentage of durationLong: 25 with a length of 20000 seeks to 5000.
        // Multiplying before dividing keeps the precision.
        seekTo(length * progress / 100L)
    }

    override fun onPanelHidden() {
        // Hiding a panel returns to the tool bar.
        switchTo(FragmentType.MAIN)
    }


    /**
     * Receives the editor's playback, seek and save events. Many handlers post their view work
     * with runOnUiThread; onPlay, onPause and onSizeChanged act on the calling thread.
     */
    inner class PlayerCallbacks : VideoEditorListener {

        override fun onPrepared() {
            // mPrepared is set and the queue drained under the same lock that seekTo and
            // setTimelineSize take to queue. Each task runs once on this callback's thread, and
            // then the list is emptied.
            synchronized(mPendingTasks) {
                mPrepared = true
                if (mPendingTasks.size != 0) {
                    for (runnable in mPendingTasks) {
                        runnable.run()
                    }
                    mPendingTasks.clear()
                }
            }
            // This UI work runs after the queued tasks.
            runOnUiThread(Runnable {

                val editor = mVideoEditor
                if (editor != null) {
                    val view = editor.getSurfaceView()
                    // A tap on the video pauses if playing. After completion it seeks to 0 with
                    // play, so onSeekCompleted restarts playback; otherwise it plays. Quick repeat
                    // taps are debounced.
                    view?.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            mActionDebouncer.debounce(ActionDebouncer.ActionType.VIDEO_EDITOR_ACTION_TYPE_PLAY_PAUSE) {
                                if (editor.isPlaying()) {
                                    editor.pause()
                                } else if (mIsPlaybackCompleted) {
                                    seekTo(0, true)
                                } else {
                                    editor.play()
                                }
                            }
                        }
                    })
                }

                val recorder = findFragment("timeline_fragment") as? FragmentPreviewTimeLine
                if (recorder != null) {
                    // The timeline learns the clip length, or Long.MAX_VALUE if there is no
                    // editor.
                    recorder.setSeekPosition(mVideoEditor?.durationLong() ?: Long.MAX_VALUE)
                }

                // If the tool bar is showing, its sound item is updated from the now-prepared
                // editor. Otherwise, for example with a panel restored after recreation, switchTo
                // is asked to go back to a new tool bar.
                if (currentFragmentType == FragmentType.MAIN && currentFragment is FragmentMainToolBar) {
                    val toolbar = currentFragment as? FragmentMainToolBar
                    if (toolbar != null) {
                        val toolbarEditor = mVideoEditor
                        if (toolbarEditor != null) {
                            if (toolbarEditor.isSoundToggled()) {
                                toolbar!!.setSoundState(SoundItemState.VIDEO_SOUND_ITEM_STATE_TOGGLED)
                            } else if (toolbarEditor.isSoundDisabled()) {
                                toolbar!!.setSoundState(SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED)
                            } else {
                                toolbar!!.setSoundState(SoundItemState.VIDEO_SOUND_ITEM_STATE_NOT_TOGGLED)
                            }
                        } else {
                            toolbar!!.setSoundState(SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED)
                        }
                    }
                } else {
                    switchTo(FragmentType.MAIN)
                }

                refreshPlaybackUi()
            })
        }

        override fun onRelease() {

        }

        override fun onSaveFailed(code: Int) {
            // The save's progress overlay goes away with the failure.
            clearSaveState()
            // The error dialog is shown on the main thread.
            this@VideoEditActivity.launch(Dispatchers.Main) {
                ErrorDialogHelper.show(activityContext(), 801)
            }
        }

        override fun onPlay() {
            (findFragment("first_level") as? EditorCallback)?.onPlaybackStateChanged(EditorCallback.PlaybackState.PLAY)
            binding.videoPlay.visibility = View.GONE
        }

        override fun onPause() {
            (findFragment("first_level") as? EditorCallback)?.onPlaybackStateChanged(EditorCallback.PlaybackState.PAUSE)
            binding.videoPlay.visibility = View.VISIBLE
        }

        override fun onSizeChanged(width: Int, height: Int) {
            // A new video size refits the preview rect, as in setTimelineSize.
            setTimelineSize(width, height)
        }

        override fun onPositionChanged(position: Long, length: Long) {
            runOnUiThread(Runnable {

                val line = findFragment("timeline_fragment") as? FragmentPreviewTimeLine
                if (line != null) {
                    // Once playback reaches the end of the range, the timeline goes back to the start.
                    // The editor reports ms; the timeline takes microseconds.
                    if (position >= length) {
                        line!!.seekTo(0)
                    } else {
                        // Example: 1500 ms becomes 1,500,000 µs.
                        line!!.seekTo(position * 1000L)
                    }
                }
            })
        }

        override fun onPlaybackCompleted() {
            runOnUiThread(Runnable {
                // Marks completion so the next tap replays from the start, then shows the play
                // button.
                mIsPlaybackCompleted = true

                (findFragment("first_level") as? EditorCallback)?.onPlaybackStateChanged(EditorCallback.PlaybackState.COMPLETED)
                binding.videoPlay.visibility = View.VISIBLE
            })
        }

        override fun onSeekCompleted(position: Long, isAtEnd: Boolean) {
            runOnUiThread(Runnable {
                // Both INIT and VIDEO_SEEK end here; the overlay hides only if no SAVE is active.
                mSaveProgressController?.let {
                    it.endProgress(SaveProgressController.ProgressReason.INIT)
                    it.endProgress(SaveProgressController.ProgressReason.VIDEO_SEEK)
                }

                // A seek that lands at the end counts as completion. A seek after completion (the
                // replay tap) clears the flag and starts playing.
                if (isAtEnd) {
                    onPlaybackCompleted()
                } else if (mIsPlaybackCompleted) {
                    mIsPlaybackCompleted = false
                    mVideoEditor?.play()
                }

            })
        }

        override fun onSaveStarted() {
            runOnUiThread(Runnable {
                // Marks the save as running for isBusy, keeps the screen on during encoding and
                // shows the SAVING overlay.
                mSaveStartTime = System.currentTimeMillis()
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                mSaveProgressController?.beginProgress(CommonProgressView.ProgressType.SAVING,
                        SaveProgressController.ProgressReason.SAVE)
            })
        }

        override fun onSaveProgress(encodeAudio: Long, encodeVideo: Long, muxVideo: Long, totalDuration: Long) {
            runOnUiThread(Runnable {
                if (mFirstEncodeAudioProgress == 0L) {
                    mFirstEncodeAudioProgress = encodeAudio
                }
                val encodeAudioPercent = encodeAudio
                val encodeVideoPercent = encodeVideo
                val muxVideoPercent = muxVideo
                val allPercent = totalDuration
                // Average of the three stages as a percentage, capped at 100
                var percent = ((encodeAudioPercent + encodeVideoPercent + muxVideoPercent) * 100 / (allPercent * 3)
                        .toLong())
                // Example: audio 3000, video 1500 and mux 0 with a total of 3000 give 4500 * 100 /
                // 9000 = 50; anything over 100 shows as 100.
                if (percent > 100) {
                    percent = 100
                }
                mSaveProgressController?.showProgress(CommonProgressView.ProgressType.SAVING, percent.toInt())
            })
        }

        override fun onSaveFinished(filePath: String) {
            clearSaveState()
            // The watermark items are read here and then saved on a background coroutine, off the
            // UI thread.
            val waterMarkItems = mBinding?.waterMarkItems
            GlobalScope.launch {
                if (waterMarkItems != null) {
                    ItemDialogHelper.saveWatermarkItems(waterMarkItems)
                }
            }
            // Then, on the UI thread, the screen may turn off again, the media scanner is told of
            // the new file so galleries list it, and the share page opens.
            runOnUiThread(Runnable {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath)))
                sendBroadcast(intent)
                finishSave(filePath)
            })
        }
    }

    /**
     * Applies a preview rect when run and does nothing if the editor is gone by then. It is run
     * directly or queued in mPendingTasks until onPrepared.
     */
    private class RectUpdateTask(private val mActivity: VideoEditActivity, private val mRect: Rect) : Runnable {

        override fun run() {
            val activity = mActivity
            activity.mVideoEditor?.setViewRect(mRect)
        }
    }

    /**
     * Once a track loads, it seeks to 0 (queued if the editor is not prepared) and refreshes the
     * music panel if that panel is the last one made.
     */
    private class BgmLoadCallback(
            private val mEditorLocalSourcePath: String,
            private val mCloudServerLocation: String,
            private val mActivity: VideoEditActivity,
            private val mIntent: Intent)
        : VideoEditorItemListener {

        override fun onItemLoaded() {
            mActivity.seekTo(0)
            (mActivity.bgmFragment as? FragmentVideoEditBGM)?.refresh()
        }
    }

    private class WatermarkSetter(private val mLogoPath: String, private val mActivity: VideoEditActivity) {

        /**
         * Has no effect unless the current fragment is the watermark panel.
         */
        fun apply() {
            val watermarkFragment = mActivity.currentFragment as? WatermarkLogoSelector
            watermarkFragment?.selectLogoWatermark(mLogoPath)
        }
    }

    /**
     * Passes background and filter pack changes on to their managers, chosen by intent action; the
     * ad-closed action is received and ignored.
     */
    class VideoEditReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_INSERT == action || ACTION_DELETE == action) {
                BgResourceManager.getInstance().onResourceChanged(intent)
            } else if (FILTER_ACTION_INSERT == action || FILTER_ACTION_DELETE == action) {
                FilterResourceManager.getInstance().onResourceChanged(intent)
            } else if (CrossProcessVideoEditorStubActivity.ACTION_AD_CLOSED == action) {
                // do nothing
            }
        }

        /**
         * Action strings shared with the senders; they must match what the senders broadcast.
         */
        companion object {
            const val ACTION_INSERT = "com.gallevio.photogrid.resources.bg.insert"
            const val ACTION_DELETE = "com.gallevio.photogrid.resources.bg.delete"
            const val FILTER_ACTION_INSERT = "com.gallevio.photogrid.resources.filter.insert"
            const val FILTER_ACTION_DELETE = "com.gallevio.photogrid.resources.filter.delete"

        }
    }

    /**
     * Refreshes the cloud font list when the completable finishes; the subscription and errors are
     * ignored.
     */
    class ShareObserver : CompletableObserver {
        override fun onComplete() {
            CloudFontRepository().refresh()
        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onError(e: Throwable) {

        }
    }

    class NoOpListener : TrackSelectorLauncher.BeforeLaunchCallback {
        override fun onBeforeLaunch() {}
    }

    // Dismisses the dialog when the back key is pressed down
    private object BackKeyDismissListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Returns true only for a back key going down, which consumes it; the key's up event
            // and other keys pass on.
            if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
                dialog.dismiss()
                return true
            }
            return false
        }
    }

    // ---- text and watermark: the canvas over the video that holds the text and watermark
    // items, the text panel and the watermark input. The canvas shows items as frames inside the
    // video editor (PhotoView's border-only mode); the item layer under it draws them over the
    // video for the preview, where the GL compositor would. ----

    private var itemLayer: View? = null

    /** Draws the canvas's items (texts, watermarks, stickers) over the video. */
    private inner class ItemLayer(context: Context) : View(context) {
        override fun onDraw(canvas: android.graphics.Canvas) {
            // With no canvas there is nothing to draw.
            val items = mBinding?.items ?: return
            // Index 0 is on top, as on the canvas.
            for (i in items.indices.reversed()) {
                val item = items[i] ?: continue
                // Texts draw through drawText, and all other items through draw.
                if (item is com.bravonex.app.release.TextItem) item.drawText(canvas) else item.draw(canvas)
            }
        }
    }

    /** The canvas over the video, made the first time a text or watermark tool needs it. */
    private fun ensureCanvas(): com.bravonex.app.release.PhotoView {
        // Made once; later calls return the same canvas.
        mBinding?.let { return it }
        val area = binding.videoPreviewContainer
        // An unmeasured area falls back to the screen width and a square: on a 1080-pixel-wide
        // screen both views are 1080x1080.
        val w = if (area.width > 0) area.width else resources.displayMetrics.widthPixels
        val h = if (area.height > 0) area.height else w
        // Over the video, under the play button.
        val below = area.indexOfChild(binding.videoPlay).let { if (it < 0) area.childCount else it }
        val layer = ItemLayer(this)
        area.addView(layer, below, FrameLayout.LayoutParams(w, h, Gravity.CENTER))
        val canvas = com.bravonex.app.release.PhotoView(this)
        canvas.id = R.id.video_edit_canvas
        // The layer takes index below and the canvas below + 1, so the canvas sits above the layer
        // and the play button ends up above both; with no play button both go last.
        area.addView(canvas, below + 1, FrameLayout.LayoutParams(w, h, Gravity.CENTER))
        itemLayer = layer
        mBinding = canvas
        return canvas
    }

    /** Keeps the selected text of the canvas, or puts a new selected text in its middle. */
    private fun selectOrAddText(canvas: com.bravonex.app.release.PhotoView) {
        // An already selected text stays the one being edited, and nothing new is added.
        if (canvas.selectedItem is com.bravonex.app.release.TextItem) return
        // The new text is sized and placed from the canvas's layout params, which ensureCanvas set
        // to fixed pixels.
        val w = canvas.layoutParams.width
        val h = canvas.layoutParams.height
        val text = com.bravonex.app.release.TextItem(this, com.bravonex.app.release.FontNames.DEFAULT_TEXT)
        text.setCanvasWidth(w)
        text.setCanvasHeight(h)
        text.initPosition(w, h)
        text.markAdded()
        canvas.addItem(text)
        canvas.bringItemToFront(text)
        // Selected and redrawn so the panel opens on it.
        text.isSelected = true
        canvas.invalidate()
    }

    /** Shows a text input (keyboard editor) over the whole screen. */
    private fun showTextInput(fragment: Fragment) {
        // The full-screen container is made once and added last to the root, so it covers
        // everything. Later inputs replace the fragment in it under TAG_TEXT_INPUT.
        if (findViewById<View>(R.id.video_text_input_container) == null) {
            val container = FrameLayout(this)
            container.id = R.id.video_text_input_container
            binding.root.addView(container, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.video_text_input_container, fragment, TAG_TEXT_INPUT)
                .commitNowAllowingStateLoss()
    }

    // PhotoViewChangeNotifier: a changed item is drawn again over the video.

    override fun onItemAdded(item: com.bravonex.app.release.BaseItem?) {
        // Item changes on the canvas redraw the layer over the video; before the canvas exists
        // nothing happens.
        itemLayer?.invalidate()
    }

    override fun onItemChanged(notifyCode: Int, item: com.bravonex.app.release.BaseItem?) {
        itemLayer?.invalidate()
    }

    override fun onItemRemoved(item: com.bravonex.app.release.BaseItem?) {
        itemLayer?.invalidate()
    }

    // ActionListener / TextItemListener: what the canvas and the text panels ask of the editor.

    override fun showMemoryWarning(source: String?) {}

    /**
     * The panel tag is reported only while a panel is open.
     */
    override fun getActiveFragmentTag(includeHidden: Boolean): String? =
            if (currentFragmentType == FragmentType.MAIN) null else TAG_PANEL

    override fun hideEditPanel() {
        // Only the text panel closes here.
        if (currentFragment is FragmentVideoEditText) switchTo(FragmentType.MAIN)
    }

    /**
     * Callers get the item layer as the preview, or null before the canvas exists.
     */
    override fun getPreviewView(): View? = itemLayer

    override fun onStickerTouchDown() {}

    /** Code 1 (the item's edit button) opens the text input on a text or a watermark's text. */
    override fun onItemAction(code: Int, item: Any?) {
        // Other codes are ignored. A plain text opens the text editor; any other editable item,
        // such as a watermark's text, opens the watermark input.
        if (code != 1) return
        if (item is com.bravonex.app.release.TextItem) {
            showTextInput(com.bravonex.app.release.FragmentTextEditNew.create(item, null, true,
                    com.bravonex.app.release.BaseItemType.Text))
        } else if (item is com.bravonex.app.release.item.EditableItem) {
            showTextInput(FragmentVideoEditWatermarkInput.create(item, null))
        }
    }

    /**
     * True while a save runs, as marked by mSaveStartTime.
     */
    override fun isBusy(): Boolean = mSaveStartTime != 0L

    override fun onStateChanged(state: Int) {}

    override fun showStickerPanel() {}

    override fun findFragmentByTag(tag: String?): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    override fun getHostActivity(): Activity = this

    override fun getPhotoView(): CanvasView? = mBinding

    override fun onEditEvent(code: Int) {}

    override fun onEditEvent(code: Int, item: com.bravonex.app.release.item.EditableItem?) {}

    /** 8193: the keyboard editor closed. */
    override fun onEditEvent(code: Int, item: com.bravonex.app.release.item.EditableItem?, cancelled: Boolean) {
        if (code == 8193) {
            // Removes the input fragment and redraws; the empty container stays for the next
            // input.
            findFragment(TAG_TEXT_INPUT)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }
            itemLayer?.invalidate()
        }
    }

    /**
     * Clicks are refused while the activity finishes or a save runs.
     */
    override fun canHandleClick(): Boolean = !isFinishing && mSaveStartTime == 0L

    override fun onTextItemSelected(textItem: com.bravonex.app.release.TextItem) {
        // Selecting a text on the canvas opens the text panel, which keeps that selection.
        switchTo(FragmentType.TEXT_INPUT)
    }

    override fun onDismiss() {
        switchTo(FragmentType.MAIN)
    }

    // FragmentWatermark.WatermarkListener

    override fun onWatermarkInfoChanged(watermarkInfo: com.bravonex.baselib.watermark.WatermarkInfo?) {
        itemLayer?.invalidate()
    }

    override fun onWatermarkAdded() {
        itemLayer?.invalidate()
    }

    override fun onEditDismissed() {
        switchTo(FragmentType.MAIN)
    }

    /** Puts the watermark's text on the canvas and opens the watermark input on it. */
    override fun addTextItem(textItem: com.bravonex.app.release.TextItem,
                             cont: kotlin.coroutines.Continuation<com.bravonex.app.watermark.events.EditTextEvent>,
                             recordHistory: Boolean, itemType: com.bravonex.app.release.ItemType) {
        // The continuation goes to the input fragment with the item, so the suspended watermark
        // caller can get its EditTextEvent when editing ends.
        val canvas = ensureCanvas()
        textItem.markAdded()
        canvas.addItem(textItem)
        canvas.bringItemToFront(textItem)
        canvas.invalidate()
        showTextInput(FragmentVideoEditWatermarkInput.create(textItem, cont))
    }

    override fun onAwaitResult(item: com.bravonex.app.release.item.EditableItem,
                               cont: kotlin.coroutines.Continuation<com.bravonex.app.watermark.events.EditTextEvent>,
                               recordHistory: Boolean, itemType: com.bravonex.app.release.ItemType) {
        // Edits an item already on the canvas; the continuation is handed to the input as in
        // addTextItem.
        showTextInput(FragmentVideoEditWatermarkInput.create(item, cont))
    }

    override fun pickLogoImage() {
        // The picked image comes back to onActivityResult under REQUEST_PICK_LOGO.
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PICK_LOGO)
    }

    private object EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

}
