/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in playState, so callers can see which
 * calls are legal without asking the player. The listeners, set once in init, move playState to
 * Prepared, Completed or Error and record videoSize, then pass each event on to the optional
 * callback. The expected order is setDataSource, then prepareAsync, then wait for onPrepared
 * before calling start, pause or seekTo. Each of those three checks playState first and does
 * nothing when the state does not fit. release ends the sequence.
 */
package com.gallevio.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface

/** Width and height of a video in pixels. */
data class VideoSize(val width: Int, val height: Int)

/** How a video is fitted into its view. */
enum class ScaleMode {
    FIT_WIDTH,
    FIT_HEIGHT,
    FIT_CENTER,
    CENTER_CROP
}

/** Events of a [VideoPlayer]. */
interface MediaPlayerCallback {
    fun onPrepared(player: VideoPlayer)
    fun onCompletion(player: VideoPlayer)
    fun onError(player: VideoPlayer, what: Int, extra: Int): Boolean
    fun onVideoSizeChanged(player: VideoPlayer, width: Int, height: Int)
}

/**
 * One video on a MediaPlayer, known by a key (the owning view's tagId), with its play state.
 */
class VideoPlayer(private val context: Context) {

    enum class PlayerState {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Paused,
        Completed,
        Error,
        Released
    }

    private val player = MediaPlayer()
    private var key = ""

    var callback: MediaPlayerCallback? = null

    /**
     * Volatile so that a write made on one thread, such as from a listener, is seen by a read on
     * another.
     */
    @Volatile
    var playState: PlayerState = PlayerState.Idle
        private set

    var videoSize: VideoSize? = null
        private set

    /**
     * Only in these four states does the player have a position and duration. In Idle,
     * Initialized, Preparing, Error and Released, currentPosition and duration return 0 without
     * touching the player.
     */
    val isPrepared: Boolean
        get() = playState == PlayerState.Prepared || playState == PlayerState.Started ||
                playState == PlayerState.Paused || playState == PlayerState.Completed

    val currentPosition: Int
        get() = if (isPrepared) player.currentPosition else 0

    val duration: Int
        get() = if (isPrepared) player.duration else 0

    init {
        player.setOnPreparedListener {
            playState = PlayerState.Prepared
            callback?.onPrepared(this)
        }
        player.setOnCompletionListener {
            playState = PlayerState.Completed
            callback?.onCompletion(this)
        }
        player.setOnErrorListener { _, what, extra ->
            playState = PlayerState.Error
            // With no callback set this returns false. MediaPlayer treats false as unhandled and
            // then calls the completion listener, so playState ends at Completed rather than
            // Error.
            callback?.onError(this, what, extra) ?: false
        }
        player.setOnVideoSizeChangedListener { _, width, height ->
            videoSize = VideoSize(width, height)
            callback?.onVideoSizeChanged(this, width, height)
        }
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun getKey(): String = key

    fun setDataSource(path: String) {
        player.setDataSource(context, Uri.parse(path))
        playState = PlayerState.Initialized
    }

    fun setSurface(surface: Surface?) {
        player.setSurface(surface)
    }

    fun setMute(mute: Boolean) {
        val volume = if (mute) 0f else 1f
        player.setVolume(volume, volume)
    }

    /**
     * Preparation starts only from Initialized, so a repeated call while Preparing or after
     * Prepared never reaches MediaPlayer.
     */
    fun prepareAsync() {
        if (playState == PlayerState.Initialized) {
            playState = PlayerState.Preparing
            player.prepareAsync()
        }
    }

    /**
     * Completed counts as prepared, so this also restarts a finished video.
     */
    fun start() {
        if (isPrepared) {
            player.start()
            playState = PlayerState.Started
        }
    }

    fun pause() {
        if (playState == PlayerState.Started) {
            player.pause()
            playState = PlayerState.Paused
        }
    }

    fun seekTo(positionMs: Int) {
        if (isPrepared) {
            player.seekTo(positionMs)
        }
    }

    /**
     * Released makes isPrepared false, so currentPosition and duration return 0 afterwards, and
     * start, pause, seekTo and prepareAsync do nothing.
     */
    fun release() {
        player.release()
        playState = PlayerState.Released
    }
}
