package com.bravonex.app.videoedit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import c.c.b.b_2
import c.c.d_2
import com.bravonex.app.cloud.CloudFontRepository
import com.bravonex.app.cloud.share.newshare.CrossProcessVideoEditorStubActivity
import com.bravonex.app.common.ErrorDialogHelper
import com.bravonex.app.manager.TrackSelectorLauncher
import com.bravonex.app.release.ItemDialogHelper
import com.bravonex.app.release.preview.VideoEditor.VideoEditorItemListener
import com.bravonex.app.release.preview.VideoEditor.VideoEditorListener
import com.bravonex.app.resources.bg.BgResourceManager
import com.bravonex.app.videoedit.FragmentMainToolBar.SoundItemState
import com.bravonex.app.videoedit.featuregate.ActionDebouncer
import com.bravonex.app.watermark.ui.FragmentWatermark
import com.bravonex.app.widget.CommonProgressView
import com.bravonex.imagelib.resources.filter.FilterResourceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class VideoEditActivity {

    inner class PlayerCallbacks : VideoEditorListener {

        override fun onPrepared() {
            // Tasks queued before preparation run here under the lock, on the calling thread and
            // before the UI work below. Clearing afterwards makes each task run once.
            synchronized(mPendingTasks) {
                if (mPendingTasks.size != 0) {
                    for (runnable in mPendingTasks) {
                        runnable.run()
                    }
                    mPendingTasks.clear()
                }
            }
            runOnUiThread(Runnable {

                val editor = mVideoEditor
                if (editor != null) {
                    val view = editor.getSurfaceView()
                    view?.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            mActionDebouncer.debounce(ActionDebouncer.ActionType.VIDEO_EDITOR_ACTION_TYPE_PLAY_PAUSE) {
                                if (editor.isPlaying()) {
                                    editor.pause()
                                } else if (mIsPlaybackCompleted) {
                                    // After completion, a tap rewinds instead of playing;
                                    // onSeekCompleted then sees mIsPlaybackCompleted still set,
                                    // clears it and starts playback.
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
                    // Without an editor, the timeline gets Long.MAX_VALUE as its position.
                    recorder.setSeekPosition(mVideoEditor?.durationLong() ?: Long.MAX_VALUE)
                }

                // Sound state is only pushed to the main toolbar. Any other current fragment is
                // replaced by the main one instead.
                if (currentFragmentType == FragmentType.MAIN && currentFragment is FragmentMainToolBar) {
                    val toolbar = currentFragment as? FragmentMainToolBar
                    if (toolbar != null) {
                        val toolbarEditor = mVideoEditor
                        if (toolbarEditor != null) {
                            // Toggled wins over disabled, and a missing editor is shown as
                            // disabled.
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
            // The dialog is shown on the main dispatcher, like the other callbacks that touch the
            // UI.
            this@VideoEditActivity.launch(Dispatchers.Main) {
                ErrorDialogHelper.show(activityContext(), 801)
            }
        }

        override fun onPlay() {
            (findFragment("first_level") as? EditorCallback)?.updatePlaybackState(EditorCallback.PlaybackState.PLAY)
            binding.videoPlay.visibility = View.GONE
        }

        override fun onPause() {
            (findFragment("first_level") as? EditorCallback)?.updatePlaybackState(EditorCallback.PlaybackState.PAUSE)
            binding.videoPlay.visibility = View.VISIBLE
        }

        override fun onSizeChanged(width: Int, height: Int) {
            setTimelineSize(width, height)
        }

        override fun onPositionChanged(position: Long, length: Long) {
            runOnUiThread(Runnable {

                val line = findFragment("timeline_fragment") as? FragmentPreviewTimeLine
                if (line != null) {
                    // Once the editor reports this very position, the timeline goes back to the start
                    if (mVideoEditor?.position() == position) {
                        line!!.seekTo(0)
                    } else {
                        line!!.seekTo(position)
                    }
                }
            })
        }

        override fun onPlaybackCompleted() {
            runOnUiThread(Runnable {
                // Set so that the next tap on the surface restarts from the beginning.
                mIsPlaybackCompleted = true

                (findFragment("first_level") as? EditorCallback)?.updatePlaybackState(EditorCallback.PlaybackState.COMPLETED)
                binding.videoPlay.visibility = View.VISIBLE
            })
        }

        override fun onSeekCompleted(position: Long, isAtEnd: Boolean) {
            runOnUiThread(Runnable {
                // Both INIT and VIDEO_SEEK are released, but the view stays up while SAVE is still
                // pending.
                mSaveProgressController?.let {
                    it.endProgress(SaveProgressController.ProgressReason.INIT)
                    it.endProgress(SaveProgressController.ProgressReason.VIDEO_SEEK)
                }

                // A seek that lands at the end counts as completion. Any other seek after
                // completion resumes playback, which is how the tap-to-restart path starts playing
                // again.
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
                mSaveStartTime = System.currentTimeMillis()
                // Keeps the screen on for the length of the save; onSaveFinished clears the flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                mSaveProgressController?.beginProgress(CommonProgressView.ProgressType.SAVING,
                        SaveProgressController.ProgressReason.SAVE)
            })
        }

        override fun onSaveProgress(encodeAudio: Long, encodeVideo: Long, muxVideo: Long, totalDuration: Long) {
            runOnUiThread(Runnable {
                // Only the first non-zero audio value is kept. Reports of zero leave it unset, so
                // a later report can still fill it.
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
                // For example, audio 50, video 50, mux 20 and total 100 give 12000 / 300 = 40
                // percent.
                if (percent > 100) {
                    percent = 100
                }
                mSaveProgressController?.showProgress(CommonProgressView.ProgressType.SAVING, percent.toInt())
            })
        }

        override fun onSaveFinished(filePath: String) {
            clearSaveState()
            // The items are read here, before the background coroutine starts. GlobalScope is not
            // tied to the activity's lifecycle.
            val waterMarkItems = mBinding.waterMarkItems
            GlobalScope.launch {
                ItemDialogHelper.updateWatermarks(waterMarkItems)
            }
            runOnUiThread(Runnable {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // The media scanner broadcast makes the saved file visible to media queries.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath)))
                sendBroadcast(intent)
                finishSave(filePath)
            })
        }
    }

    /**
     * Holds the activity strongly. The rect is applied only if an editor exists when the task
     * runs.
     */
    private class RectUpdateTask(private val mActivity: VideoEditActivity, private val mRect: Rect) : Runnable {

        override fun run() {
            val activity = mActivity
            activity.mVideoEditor?.setViewRect(mRect)
        }
    }

    private class BgmLoadCallback(
            private val mEditorLocalSourcePath: String,
            private val mCloudServerLocation: String,
            private val mActivity: VideoEditActivity,
            private val mIntent: Intent)
        : VideoEditorItemListener {

        /**
         * Once the background music item loads, playback rewinds to the start and the BGM
         * fragment, if present, is refreshed.
         */
        override fun onItemLoaded() {
            mActivity.seekTo(0)
            (mActivity.bgmFragment as? FragmentVideoEditBGM)?.refresh()
        }
    }

    private class WatermarkSetter(private val mLogoPath: String, private val mActivity: VideoEditActivity) {

        /**
         * Has no effect unless the current fragment is a FragmentWatermark.
         */
        fun apply() {
            val watermarkFragment = mActivity.currentFragment as? FragmentWatermark
            watermarkFragment?.selectLogoWatermark(mLogoPath)
        }
    }

    class VideoEditReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Background and filter broadcasts pass the whole intent to their managers. The
            // ad-closed action is accepted and ignored.
            if (ACTION_INSERT == action || ACTION_DELETE == action) {
                BgResourceManager.getInstance().onResourceChanged(intent)
            } else if (FILTER_ACTION_INSERT == action || FILTER_ACTION_DELETE == action) {
                FilterResourceManager.getInstance().onResourceChanged(intent)
            } else if (CrossProcessVideoEditorStubActivity.ACTION_AD_CLOSED == action) {
                // do nothing
            }
        }

        companion object {
            private const val ACTION_INSERT = "com.gallevio.photogrid.resources.bg.insert"
            private const val ACTION_DELETE = "com.gallevio.photogrid.resources.bg.delete"
            private const val FILTER_ACTION_INSERT = "com.gallevio.photogrid.resources.filter.insert"
            private const val FILTER_ACTION_DELETE = "com.gallevio.photogrid.resources.filter.delete"

        }
    }

    class ShareObserver : d_2 {
        /**
         * Refreshes cloud fonts. The overloads taking b_2 and Throwable ignore their argument.
         */
        override fun a() {
            CloudFontRepository().refresh()
        }

        override fun a(d: b_2) {

        }

        override fun a(e: Throwable) {

        }
    }

    class NoOpListener : TrackSelectorLauncher.BeforeLaunchCallback {
        override fun onBeforeLaunch() {}
    }

    // Dismisses the dialog when the back key is pressed down
    private object BackKeyDismissListener : DialogInterface.OnKeyListener {
        /**
         * Key-up events and all other keys return false, so default handling continues for them.
         */
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
                dialog.dismiss()
                return true
            }
            return false
        }
    }

    private object EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

}
