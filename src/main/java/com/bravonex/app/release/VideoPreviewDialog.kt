/*
 * Full-screen dialog that previews a local video from a string argument and lets the user post it.
 * onCreateView inflates the layout, wires the dialog's cancel and back-key handlers, and starts
 * playback; the video view is fetched lazily from the inflated root, so it must not be touched
 * earlier. When the player is prepared, VideoInfo is filled and the post button is enabled; clips
 * over 15 seconds are rewound to the start every 15 seconds by an Rx timer, while shorter ones
 * loop natively. Close, cancel and back all report to the Listener, and post hands it the
 * collected VideoInfo.
 */
package com.bravonex.app.release

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.bravonex.app.R
import com.bravonex.baselib.FragmentStringArgDelegate
import com.bravonex.baselib.dialogs.AbsFullScreenDialog
import com.bravonex.baselib.view.IconFontTextView
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class VideoPreviewDialog : AbsFullScreenDialog() {

    companion object

    data class VideoInfo(
            var path: String = "",
            var duration: Long = 0L,
            var size: Long = 0,
            var width: Int = 0,
            var height: Int = 0
    )

    private val filePathDelegate = FragmentStringArgDelegate<String>()
    private val filePath by filePathDelegate

    private lateinit var rootView: View

    /**
     * The lazy lookup reads rootView, so first access must come after inflation in onCreateView.
     */
    private val videoView by lazy {
        rootView.findViewById<VideoView>(R.id.video_view)
    }

    var listener: Listener? = null

    private var disposable: Disposable? = null

    /**
     * Filled by the prepared listener; the disabled post button blocks posting before then.
     */
    private var videoInfo: VideoInfo = VideoInfo()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.video_preview_dialog, container, false)
        setupDialogListeners()
        setupViews(rootView)
        return rootView
    }

    private fun setupDialogListeners() {
        // dialog!! throws if the dialog has not been created yet.
        dialog!!.setOnCancelListener {
            listener?.onClose()
        }
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed only on key-up, so onClose runs once here; returning true keeps
                // the dialog's own back handling from also cancelling.
                if (event.action == KeyEvent.ACTION_UP) {
                    listener?.onClose()
                    dismissAllowingStateLoss()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    private fun setupViews(view: View) {
        view.findViewById<IconFontTextView>(R.id.close_btn).setOnClickListener {
            listener?.onClose()
        }

        val postButton = view.findViewById<Button>(R.id.post_button)
        postButton.isEnabled = false
        postButton.setOnClickListener {
            listener?.onPost(videoInfo)
        }

        view.findViewById<TextView>(R.id.title).apply {
            text = getString(R.string.video_upload_limited, 15)
        }

        videoView.setOnPreparedListener {
            // The player reports milliseconds and the conversion truncates, e.g. 15999 ms becomes
            // 15 s.
            videoInfo.duration = TimeUnit.MILLISECONDS.toSeconds(
                    it.duration.toLong()
            )
            videoInfo.path = filePath
            videoInfo.size = File(filePath).length()
            videoInfo.width = it.videoWidth
            videoInfo.height = it.videoHeight
            postButton.isEnabled = true
            // Compared in milliseconds: a 15001 ms clip gets the rewind timer and the visible
            // title, while a 15000 ms clip loops natively.
            if (it.duration.toLong() > TimeUnit.SECONDS.toMillis(15)) {
                // Disposing any earlier timer keeps a single loop if the player prepares again.
                disposable?.dispose()
                disposable = createSeekLoop()

                rootView.findViewById<TextView>(R.id.title).apply {
                    visibility = View.VISIBLE
                }
            } else {
                it.isLooping = true
            }
        }

        videoView.setVideoURI(Uri.parse(filePath))
        videoView.requestFocus()
        videoView.start()
    }

    private object TimeoutCallable : Callable<Observable<Long>> {
        override fun call(): Observable<Long> {
            return Observable.interval(15, TimeUnit.SECONDS)
        }
    }

    // Rewinds the preview once the 15-second upload limit is reached
    private fun createSeekLoop(): Disposable {
        // defer builds a fresh interval for each subscription; interval emits on its own
        // scheduler, so seekTo is posted to the view's thread.
        return Observable.defer(TimeoutCallable)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Long> {
                    videoView.run {
                        post { seekTo(0) }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the rewind timer, which would otherwise keep posting to a destroyed view.
        disposable?.dispose()
    }

    override fun onResume() {
        super.onResume()

        // Restarts playback when the dialog comes back to the foreground.
        videoView.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    interface Listener {
        fun onClose()
        fun onPost(videoInfo: VideoInfo)
    }
}
