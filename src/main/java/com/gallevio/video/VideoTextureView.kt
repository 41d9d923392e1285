/*
 * A TextureView that acts as its own surface texture listener, turns each callback into a
 * SurfaceState, and passes the callback on to added texture listeners and the state to state
 * listeners. It keeps VideoPlayer instances in a map keyed by the text of tagId; setVideoPath
 * creates one player per key, and the state, size and time getters read the player under the
 * current key. tagId therefore has to be set before setVideoPath. Detaching from the window
 * releases and drops every player and cancels coroutines started in its main-thread scope.
 */
package com.gallevio.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.config.Logger
import com.gallevio.video.VideoPlayer.PlayerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

class VideoTextureView : TextureView, TextureView.SurfaceTextureListener, CoroutineScope {

    companion object {
        private val DEBUG = DebugFlags.isDebug()
    }

    sealed class SurfaceState {
        /**
         * Two Available states are equal when width and height match; e.g. 1080 by 1920 hashes to
         * 1080*31+1920 = 35400.
         */
        class Available(private val width: Int, private val height: Int) : SurfaceState() {

            override fun toString(): String {
                return "AVAILABLE(width=$width, height=$height)"
            }

            override fun equals(other: Any?): Boolean {
                if (this !== other) {
                    if (other is Available && width == other.width && height == other.height) {
                        return true
                    }
                    return false
                }
                return true
            }

            override fun hashCode(): Int {
                return width * 31 + height
            }
        }

        object Unset : SurfaceState()
        object Destroyed : SurfaceState()
    }

    interface SurfaceStateListener {
        fun onSurfaceStateChanged(state: SurfaceState)
    }

    private val job = Job()
    /**
     * Coroutines launched on this view run on the main thread as children of job, so
     * onDetachedFromWindow can cancel them together.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    private var context: Context? = null
    private var surface: Surface? = null
    var mediaPlayerCallback: MediaPlayerCallback? = null
    private var videoUri: Uri? = null
    private var isHls = false
    private var autoPlay = true

    private val surfaceListeners = hashSetOf<TextureView.SurfaceTextureListener>()
    private val stateListeners = hashSetOf<SurfaceStateListener>()

    var mute = true
        set(value) {
            field = value
        }

    private var scaleMode: ScaleMode = ScaleMode.FIT_WIDTH

    private val players: ConcurrentHashMap<String, VideoPlayer> =
        ConcurrentHashMap<String, VideoPlayer>()
    private var playerKey = ""

    /**
     * Also sets the log prefix, e.g. 42 gives "[42] "; setVideoURI later turns the same value into
     * the player key "42".
     */
    var tagId: Long = 0
        set(value) {
            field = value
            logPrefix = "[$value] "
        }

    var hasAudio = false

    /**
     * Volatile so the latest state written by the surface callbacks is visible to readers on other
     * threads.
     */
    @Volatile
    var surfaceState: SurfaceState = SurfaceState.Unset

    @Volatile
    private var currentState: PlayerState = PlayerState.Idle
        get() = players[playerKey]?.playState ?: PlayerState.Idle

    val videoSize: VideoSize?
        get() = players[playerKey]?.videoSize

    val currentPlayingTimeInfo: Pair<Int, Int>
        get() {
            // (-1, -1) means no player for the key or one not yet prepared; otherwise it is
            // position, then duration.
            players[playerKey]?.let {
                if (it.isPrepared) {
                    return Pair<Int, Int>(it.currentPosition, it.duration)
                }
            }
            return Pair<Int, Int>(-1, -1)
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * Both constructors run this, so the callbacks below fire for this view's own texture.
     */
    private fun init() {
        context = getContext()
        surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surfaceTexture)
        surfaceState = SurfaceState.Available(width, height)
        if (DEBUG) {
            Logger.log("$logPrefix[$playerKey]onSurfaceTextureAvailable $surfaceState")
        }
        surfaceListeners.forEach {
            it.onSurfaceTextureAvailable(surfaceTexture, width, height)
        }
        stateListeners.forEach {
            it.onSurfaceStateChanged(surfaceState)
        }

    }

    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {

        surfaceState = SurfaceState.Available(width, height)
        if (DEBUG) {
            Logger.log("$logPrefix[$playerKey]onSurfaceTextureSizeChanged $surfaceState")
        }
        surfaceListeners.forEach {
            it.onSurfaceTextureSizeChanged(surfaceTexture, width, height)
        }
        stateListeners.forEach {
            it.onSurfaceStateChanged(surfaceState)
        }

    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Returning true lets TextureView release the texture, so the Surface built on it is
        // released and cleared first.
        surface?.release()
        surface = null
        surfaceState = SurfaceState.Destroyed
        if (DEBUG) {
            Logger.log("$logPrefix[$playerKey]onSurfaceTextureDestroyed $surfaceState")
        }
        surfaceListeners.forEach {
            it.onSurfaceTextureDestroyed(surfaceTexture)
        }
        stateListeners.forEach {
            it.onSurfaceStateChanged(surfaceState)
        }
        return true
    }

    /**
     * Runs on each new frame; state listeners are told the state again although it has not
     * changed.
     */
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        surfaceListeners.forEach {
            it.onSurfaceTextureUpdated(surfaceTexture)
        }
        stateListeners.forEach {
            it.onSurfaceStateChanged(surfaceState)
        }
    }

    fun setVideoPath(path: String) {
        setVideoURI(Uri.parse(path))
    }

    private fun setVideoURI(uri: Uri) {
        videoUri = uri
        playerKey = "$tagId"
        if (DEBUG) {
            Logger.log("$logPrefix[$playerKey]setVideoURI $videoUri")
        }
        // A player is built once per key; a second path under the same tagId updates videoUri and
        // isHls but leaves that player's data source as it was.
        if (players[playerKey] == null) {
            VideoPlayer(context!!).also {
                players[playerKey] = it
                it.setKey(playerKey)
                it.setDataSource(videoUri.toString())
                attachPlayer(it)
            }
        }
        // Decided from the lowercased URI text alone, e.g. ".../Live.M3U8?x=1" counts as HLS.
        isHls =
            videoUri.toString().lowercase(Locale.getDefault()).contains(".m3u8") || videoUri.toString()
                .lowercase(Locale.getDefault()).contains(".m3u")

    }

    /**
     * Both listener sets are hash sets, so adding the same listener twice has no effect.
     */
    fun setCustomSurfaceTextureListener(listener: TextureView.SurfaceTextureListener) {
        surfaceListeners.add(listener)
    }

    fun setSurfaceTextureStateListener(listener: SurfaceStateListener) {
        stateListeners.add(listener)
        // A new state listener hears the current state at once instead of waiting for the next
        // callback.
        listener.onSurfaceStateChanged(surfaceState)
    }

    private var logPrefix = ""

    private fun attachPlayer(player: VideoPlayer) {
    }

    /**
     * The view's end: every player is released and forgotten, so a later setVideoPath builds a new
     * one, and running coroutines are cancelled.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        players.values.forEach { it.release() }
        players.clear()
        // cancelChildren leaves job itself active, so coroutines launched after the view is
        // attached again still run.
        job.cancelChildren()
    }
}
