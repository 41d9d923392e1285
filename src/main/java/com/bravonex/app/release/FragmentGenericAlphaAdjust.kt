/*
 * Sends opacity values to whatever reads alphaChannel, and reports the end of the session through
 * a suspended caller's continuation. Call initAlpha and attachContinuation before the view is
 * created, because onCreateView takes the slider's starting value from initialAlpha. Only user
 * drags are sent, so the initial setup emits nothing.
 */
package com.bravonex.app.release

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.bravonex.app.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * An opacity slider (0-255) with confirm and cancel. Each slider value is sent on alphaChannel;
 * confirm or cancel resumes the attached continuation with RESULT_OK / RESULT_CANCEL (cancel
 * sends the starting alpha back first) and closes the channel.
 */
class FragmentGenericAlphaAdjust : Fragment() {
    companion object {
        const val TAG = "FragmentGenericAlphaAdjust"
        const val RESULT_OK = 1
        const val RESULT_CANCEL = 0
    }

    /**
     * The buffer is unlimited, so trySend from the slider never fails for lack of room while the
     * channel is open.
     */
    private val channel = Channel<Int>(Channel.UNLIMITED)
    val alphaChannel: ReceiveChannel<Int>
        get() = channel

    private var initialAlpha = 255
    private var continuation: Continuation<Int>? = null

    fun initAlpha(alpha: Int) {
        initialAlpha = alpha
    }

    fun attachContinuation(cont: Continuation<Int>) {
        continuation = cont
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_alpha_adjust, container, false)
        val seekBar = view.findViewById<SeekBar>(R.id.alphaSeekBar)
        seekBar.max = 255
        seekBar.progress = initialAlpha
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    channel.trySend(progress)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        view.findViewById<View>(R.id.alphaConfirm).setOnClickListener { finish(RESULT_OK) }
        view.findViewById<View>(R.id.alphaCancel).setOnClickListener {
            // The starting alpha is sent before finishing so the reader can restore it, because
            // finish closes the channel right after.
            channel.trySend(initialAlpha)
            finish(RESULT_CANCEL)
        }
        return view
    }

    private fun finish(result: Int) {
        channel.close()
        val cont = continuation ?: return
        // Cleared before resuming so a second tap on confirm or cancel cannot resume the same
        // continuation twice, which would throw.
        continuation = null
        cont.resume(result)
    }
}
